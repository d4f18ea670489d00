/*
 * Fetches an agreement by yhdm and shows its HTML in a zoomable WebView dialog. The fetch blocks
 * the calling thread, and all dialog work is posted through uiHandler. When the user dismisses the
 * dialog, the agreement's ID is stored as the tag of tvCgxy, so that tag holds an ID only after
 * the dialog has been shown and closed.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.widget.dialog.CustomDialog;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCgyhData;
import cn.com.selmelin.android.wskh.module.khlc.om.Cgyh;
import cn.com.selmelin.android.zhwskh.R;

import org.json.JSONObject;

public class WskhCgyhThread extends InterruptThread {

    public WskhCgyhThread(Context context) {
        super(context);
    }

    public void loadCgxy(String yhdm, final TextView tvCgxy, final Cgyh cgyh) {
        this.updateProgress("加载银行三方存管协议...");

        // This is a blocking call. The result is final because the posted Runnable and the dismiss
        // listener both read it later.
        final JSONObject result = WskhCgyhData.loadCgxy(yhdm);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                CustomDialog customDialog = new CustomDialog(context, R.layout.html_layout, new CustomDialog.DialogCreateListener() {
                    @Override
                    public void onCreate(LinearLayout contentRootView) {
                        WebView webView = (WebView) contentRootView.findViewById(R.id.html_view);
                        webView.loadDataWithBaseURL(null, result.optString("XYNR"), "text/html", "UTF-8", null);
                        webView.getSettings().setBuiltInZoomControls(true);
                        webView.getSettings().setSupportZoom(true);
                    }
                });

                customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Setting the tag here, rather than when the dialog is shown, ties it to
                        // the dialog being closed, however it closes.
                        tvCgxy.setTag(result.optString("ID"));
                    }
                });
                customDialog.setSizePercent(1.0F, 0.8F);
                customDialog.setTitleText("三方存管协议");
                customDialog.setTitleIcon(R.drawable.text_icon);
                customDialog.show();
            }
        });

    }
}
