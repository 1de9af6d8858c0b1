package cn.evmevex.commsdk.core.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.support.AppUtils;

/****************************************************
 * @description：支付中心
 ****************************************************/
public class WebPayDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private WebView webView;
    private WebSettings webSettings;
    private ImageView closeButton;
    /**
     * Must be non-null by the time onCreate runs, since its pay_web_url is loaded there.
     */
    private SdkOrderInfo orderInfo;

    public WebPayDialog(Context context, int themeResId, SdkOrderInfo orderInfo) {
        super(context, themeResId);
        this.context = context;
        this.orderInfo = orderInfo;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(context, "iv_reback_close")) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "yyxx_comm_p_webview"));
        if(!AppUtils.isLandscape(context)){
            LinearLayout llpwb = findViewById(ResourceUtil.getId(context, "ll_p_wb"));
            // In portrait the container is scaled to 90% in both directions; landscape keeps it at
            // full size.
            llpwb.setScaleX(0.9F);
            llpwb.setScaleY(0.9F);
        }
        closeButton = findViewById(ResourceUtil.getId(context, "iv_reback_close"));
        closeButton.setOnClickListener(this);
        webView = findViewById(ResourceUtil.getId(context, "wb_with_xd"));
        webSettings = webView.getSettings();

        // 支持文件读取
        webSettings.setAllowFileAccess(true);
        // 执行JavaScript代码
        webSettings.setJavaScriptEnabled(true);
        // 支持JavaScript与可以打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);//禁用缩放按钮
        webSettings.setDomStorageEnabled(true);//启用本地存储
        // Exposes an object to page scripts under the name yyrhsdk, so a page can call
        // yyrhsdk.zfColse() to close the dialog.
        webView.addJavascriptInterface(new Object() { //增加支持JavaScript
            @JavascriptInterface
            public void zfColse() {
                dismiss();
            }
        }, "yyrhsdk");

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            /**
             * 非http链接交给其他应用打开
             */
            private void startExternalActivity(String url) {
                // Any failure, such as no app for the scheme, is swallowed, so the link then
                // simply does nothing.
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(url));
                    context.startActivity(it);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if ("http:".equals(url.substring(0, 5)) || "https".equals(url.substring(0, 5))) {
                    return super.shouldOverrideUrlLoading(view, url);

                } else {
                    // Only these two exact URLs close the dialog; returning true keeps the WebView
                    // from trying to load them.
                    if (url.equals("yyrhsdk://pay_close") || url.equals("yyrhsdk://pay_success")) {
                        dismiss();
                        return true;
                    }
                    // 其他sdk内部链接不处理
                    if (url.startsWith("yyrhsdk")) {
                        // Any other link starting with yyrhsdk is consumed with no action.
                        return true;
                    }
                    // All remaining schemes go to another app and are still reported as handled,
                    // so the WebView never loads them.
                    startExternalActivity(url);
                    return true;
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app can view it: the download is dropped and the dialog stays open.
                }
            }
        });
        // Loading comes after the clients and the script object are set, so the first page already
        // goes through them.
        webView.loadUrl(orderInfo.getPay_web_url());
    }
}
