/*
 * Opens the system share sheet for a ShareSdkInfo and reports the outcome to one stored callback.
 * shareToSdk keeps the callback and starts the chooser for a result. The host Activity must
 * forward its onActivityResult here so that callback gets its final code.
 */
package cn.evmevex.commsdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.utils.Logger;

/**
 * Shares through the system share sheet. The callback gets 2 while the sheet is open, 1 when it
 * returns, and -1 when nothing on the device can share text.
 */
public final class ShareManager {

    /**
     * Ties the chooser's result back to this class in onActivityResult.
     */
    static final int REQUEST_CODE = 0x5e01;

    private static ShareManager instance;

    // 等待分享返回的回调
    private ICallback shareCallback;

    private ShareManager() {
    }

    /**
     * Lazily created singleton; the context argument is not used.
     */
    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * The system share sheet needs no set-up.
     */
    public void shareSdkInit(Activity activity) {
        Logger.i("share init: system share sheet");
    }

    public void shareToSdk(Activity activity, ShareSdkInfo info, ICallback callback) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, info.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, info.getDescription() + " " + info.getActionUrl());
        // Checked before the callback is stored, so a failed share leaves nothing pending.
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            callback.onResult(-1, "分享失败");
            return;
        }
        // A later share replaces a callback still waiting, and only the latest one gets the
        // result.
        shareCallback = callback;
        activity.startActivityForResult(Intent.createChooser(send, info.getTitle()), REQUEST_CODE);
        callback.onResult(2, "分享中");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // resultCode is not examined, so any return carrying this request code reports 1.
        if (requestCode != REQUEST_CODE || shareCallback == null) {
            return;
        }
        ICallback callback = shareCallback;
        // Cleared before the call, so a repeated result for the same share is ignored.
        shareCallback = null;
        callback.onResult(1, "分享成功");
    }
}
