/*
 * Asks WskhSpjzData for a video session keyed by the phone number in khlcData. On success, the
 * returned uuid is handed to a VideoAction through uiHandler. On failure, the reply's note is
 * shown as a tip and the callback is not called.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.content.Context;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhSpjzData;
import cn.com.selmelin.android.wskh.module.khlc.om.KhlcData;
import cn.com.selmelin.android.zhwskh.R;

import org.json.JSONObject;

public class WskhSpjzThread extends InterruptThread {

    public WskhSpjzThread(Context context) {
        super(context);
    }

    public void startVideo(final KhlcData khlcData, final VideoAction va) {
        this.updateProgress(this.context.getString(R.string.txt_spzb));

        final JSONObject result = WskhSpjzData.getVideoURL(khlcData.sjh);
        if (result.optBoolean("success")) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    va.afterVideoPrepared(result.optString("uuid"));
                }
            });
        } else {
            MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, result.optString("note"));
        }
    }

    /**
     * Implemented by the caller to receive the uuid. It is called at most once per startVideo
     * call.
     */
    public interface VideoAction {
        void afterVideoPrepared(String uuid);
    }
}
