/*
 * Keeps at most one non-cancelable ProgressDialog in a single instance. show dismisses any current
 * dialog before creating a new one. hide and dismiss both close it and drop the reference.
 */
package cn.evmevex.commsdk.core.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time, shown while a platform request is under way.
 */
public final class LoadingDialogManager {

    private static final LoadingDialogManager INSTANCE = new LoadingDialogManager();

    private ProgressDialog dialog;

    private LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context) {
        show(context, null);
    }

    /**
     * Replaces a dialog still showing.
     */
    public void show(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        // The back key cannot close it; only hide or dismiss can.
        dialog.setCancelable(false);
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.show();
    }

    public void hide() {
        dismiss();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the next show starts fresh.
        dialog = null;
    }
}
