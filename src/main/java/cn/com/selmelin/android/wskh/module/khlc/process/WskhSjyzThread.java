/*
 * Sends sjh to WskhSjyzData and handles the reply on the calling thread, posting view changes
 * through uiHandler. getYzm requests a yzm; on success it shows a toast and fills etYzm with the
 * yzm from the reply. checkYzm submits sjh and yzm; when the reply carries khbdInfo, it opens
 * KhjdActivity with the whole reply as the khdata extra. Both methods show the reply's note as a
 * tip when success is false.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.wskh.module.khjd.ui.KhjdActivity;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhSjyzData;
import cn.com.selmelin.android.zhwskh.R;

import org.json.JSONObject;

public class WskhSjyzThread extends InterruptThread {


    public WskhSjyzThread(Context context) {
        super(context);
    }

    public void getYzm(String sjh, final EditText etYzm, final InterruptThread yzmBtnThread, final Button btn) {
        JsonHttpResponse response = WskhSjyzData.getYzm(sjh);
        try {
            final JSONObject jo = response.getJsonObject();
            if (jo.optBoolean("success")) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_LONG_TOAST, WskhSjyzThread.this.context.getString(R.string.txt_yzmfs));
                        etYzm.setText(jo.optString("yzm"));
                    }
                });
            } else {
                // Throwing here sends a server refusal into the same catch as parse or network
                // failures, so every failure resets the button.
                throw new Exception(jo.optString("note"));
            }
        } catch (Exception e) {
            // Interrupts yzmBtnThread, then re-enables btn and resets its text, so another request
            // can be made after any failure.
            yzmBtnThread.interrupt();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    btn.setEnabled(true);
                    btn.setText(R.string.txt_cxhqyzm);
                }
            });
            // The tip text is the reply's note for a refusal, or the exception message for any
            // other failure.
            MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, e.getMessage());
        }
    }

    public void checkYzm(String sjh, String yzm) {
        JsonHttpResponse result = WskhSjyzData.checkYzm(sjh, yzm);
        try {
            JSONObject jo = result.getJsonObject();
            if (jo.optBoolean("success")) {
                // A successful check without khbdInfo is reported as a tip, and the next screen is
                // not opened.
                if (jo.has("khbdInfo")) {
                    Intent intent = new Intent(context, KhjdActivity.class);
                    // The full reply is passed as a string, so KhjdActivity receives khbdInfo
                    // together with every other field.
                    intent.putExtra("khdata", jo.toString());
                    context.startActivity(intent);
                } else {
                    MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, "无开户申请");
                }
            } else {
                MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, jo.optString("note"));
            }
        } catch (Exception e) {
            MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, e.getLocalizedMessage());
        }
    }
}
