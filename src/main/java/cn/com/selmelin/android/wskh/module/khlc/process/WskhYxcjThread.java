/*
 * Uploads one image file through WskhYxcjData and records the returned key as FILEPATH in the
 * JSONObject held as the image view's tag, then calls validataListener with yxlx. On any
 * exception, it shows the message as a tip and posts listener.editView with null. As a result,
 * listener runs only on failure and validataListener only on success.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.content.Context;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.view.AsyImageView;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhYxcjData;

import java.io.File;

import org.json.JSONObject;

public class WskhYxcjThread extends InterruptThread {
    public WskhYxcjThread(Context context) {
        super(context);
    }

    public interface ValidataOcrListener {
        void validataOcr(int yxlx);
    }

    public void upload(final AsyImageView imageView, final File file, final String sj, final Integer yxlx, final String yxlxmc, String htxy, final OnEditViewListener<JSONObject> listener, final ValidataOcrListener validataListener) {
        try {
            this.updateProgress("请稍后,图片上传中...");
            String filekey = WskhYxcjData.upload(file, sj, String.valueOf(yxlx), yxlxmc, htxy);
            LogUtils.d("上传文件的filepath:" + filekey);
            ((JSONObject) imageView.getTag()).put("FILEPATH", filekey);
            validataListener.validataOcr(yxlx);
        } catch (Exception e) {
            MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, e.getMessage());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.editView(WskhYxcjThread.this, null);
                }
            });
        }
    }

}
