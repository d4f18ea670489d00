/*
 * Runs two blocking steps and posts only the view work through uiHandler. loadHtxy fetches an
 * agreement by id and shows it in a zoomable WebView dialog titled from the reply. getOcrData
 * fetches fields for the phone number held in the activity's khlcData, copies them into khlcData
 * and then notifies the listener. The listener gets null as its data, so it reads the new values
 * from khlcData.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.widget.dialog.CustomDialog;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhJbxxData;
import cn.com.selmelin.android.zhwskh.R;

import org.json.JSONObject;

public class WskhJbxxThread extends InterruptThread {
    public WskhJbxxThread(Context context) {
        super(context);
    }

    public void loadHtxy(String id, final View tvKhxz) {
        this.updateProgress(this.context.getString(R.string.txt_pre_tip));

        final JSONObject result = WskhJbxxData.loadHtxy(id);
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
                customDialog.setSizePercent(1.0F, 0.8F);
                // The title comes from the reply's XYBT field rather than a fixed string.
                customDialog.setTitleText(result.optString("XYBT"));
                customDialog.setTitleIcon(R.drawable.text_icon);
                customDialog.show();
            }
        });
    }

    public void getOcrData(final KhlcActivity mActivity, final OnEditViewListener<JSONObject> t) {
        this.updateProgress(this.context.getString(R.string.txt_txsb));

        // The request is keyed by the phone number already stored in khlcData, and it blocks the
        // calling thread.
        JSONObject result = WskhJbxxData.getOcrData(mActivity.khlcData.sjh);
        // Each field is copied with optString, so an absent key overwrites the old value with an
        // empty string instead of keeping it.
        if (result.optBoolean("success")) {
            mActivity.khlcData.khxm = result.optString("KHXM");
            mActivity.khlcData.zjbh = result.optString("ZJBH");
            mActivity.khlcData.zjdz = result.optString("ZJDZ");
            mActivity.khlcData.xb = result.optString("XB");
            mActivity.khlcData.zjyxq = result.optString("ZJYXQ");
            mActivity.khlcData.yzbm = result.optString("YZBM");
            mActivity.khlcData.csrq = result.optString("CSRQ");
            mActivity.khlcData.zjfzjg = result.optString("ZJFZJG");
            mActivity.khlcData.mzdm = result.optString("MZDM");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This is posted after every khlcData assignment, so the listener sees the
                    // complete set. Null is passed as the data argument.
                    t.editView(WskhJbxxThread.this, null);
                }
            });
        } else {
            // On failure khlcData is left unchanged and the listener is never called. The reply's
            // note is sent to the activity as a tip.
            MsgBuilder.sendMsg(mActivity, MsgBuilder.SHOW_TIP, result.optString("note"));
        }
    }
}
