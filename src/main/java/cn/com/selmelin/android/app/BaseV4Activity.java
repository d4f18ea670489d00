/*
 * Gives support-library activities a main-thread Handler through which worker threads drive one
 * shared progress dialog, toasts and tip dialogs. bindThread registers a worker and queues a
 * show-progress message. unbindThread removes it and queues a hide message once no running
 * progress thread is left. handleMessage reads the text from the message data under "content" and
 * "title". Destroying the activity interrupts every bound thread and cancels the dialog.
 */
package cn.com.selmelin.android.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.AnimationsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseV4Activity extends InjectV4Activity implements Handler.Callback {
    private static final String TAG = "BaseV4Activity";
    /**
     * Built in onCreate with this activity as its callback, so messages posted from worker threads
     * are handled in handleMessage on the thread that ran onCreate; it is null before onCreate.
     */
    public Handler handler;
    /**
     * 使用可中断线程管理缓存，以保证在InterruptThread终止时从缓存中移除；
     * 遍历时先复制，免得与工作线程的增删冲突
     */
    private List<InterruptThread> threads = Collections.synchronizedList(new ArrayList<InterruptThread>());
    private ProgressDialog progressDialog;
    /**
     * Kept between messages so the reload variants update the toast already shown.
     */
    private Toast toast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        handler = new Handler(this);
        progressDialog = getProgressDialog();
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        Bundle bundle = msg.getData();
        switch(msg.what){
        case MsgBuilder.SHOW_UNCANCEL_PROGRESS: // progress dialog, not cancelable
        case MsgBuilder.SHOW_PROGRESS: // progress dialog, cancelable
            // When "content" is absent, getString returns null and the dialog shows no text.
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Only the uncancelable variant touches the flag; the cancelable one depends on
            // onDismiss resetting it to true, so the dialog stays uncancelable until dismissed
            // even if a cancelable request follows.
            if(msg.what == MsgBuilder.SHOW_UNCANCEL_PROGRESS){
                this.progressDialog.setCancelable(false);
            }
            this.progressDialog.setMessage(bundle.getString("content"));
            // A repeated show request while the dialog is visible only swaps its message, letting
            // several bound threads share one dialog.
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
            handled = true;
            break;
        case MsgBuilder.HIDDEN_PROGRESS: // hide progress dialog
            this.progressDialog.dismiss();
            handled = true;
            break;
        case MsgBuilder.SHOW_TOAST: // toast, short
        case MsgBuilder.SHOW_LONG_TOAST: // toast, long
        case MsgBuilder.SHOW_TOAST_RELOAD:
        case MsgBuilder.SHOW_LONG_TOAST_RELOAD:
            if (bundle == null)
                bundle = new Bundle();
            // SHOW_TOAST and SHOW_LONG_TOAST always build a new Toast, while the RELOAD variants
            // reuse the previous one; two SHOW_LONG_TOAST_RELOAD messages in a row therefore
            // retext a single toast.
            if (toast == null || msg.what == MsgBuilder.SHOW_TOAST || msg.what == MsgBuilder.SHOW_LONG_TOAST) {
                toast = this.constructToast();
            }
            if(msg.what == MsgBuilder.SHOW_LONG_TOAST || msg.what == MsgBuilder.SHOW_LONG_TOAST_RELOAD){
                toast.setDuration(Toast.LENGTH_LONG);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.setText(bundle.getString("content"));
            toast.show();
            handled = true;
            break;
        case MsgBuilder.SHOW_TIP: // alert dialog
            if (bundle == null)
                bundle = new Bundle();
            // No dialog is built once the activity is finishing, yet the message is still reported
            // as handled.
            if (!this.isFinishing()) {
                AlertDialog dialog = constructAlertDialog();
                dialog.setMessage(bundle.getString("content"));
                if (!TextUtils.isEmpty(bundle.getString("title"))) {
                    dialog.setTitle(bundle.getString("title"));
                }
                dialog.show();
            }
            handled = true;
            break;
        case MsgBuilder.UPDATE_PROGRESS: // update progress dialog message
            // Does nothing while the dialog is hidden, so a late update never reopens it.
            if (this.progressDialog.isShowing() ) {
                if (bundle == null)
                    bundle = new Bundle();
                this.progressDialog.setMessage(bundle.getString("content"));
            }
            handled = true;
            break;
        default:
            break;
        }
        return handled;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Progress requests still queued would show the dialog on the destroyed activity.
        handler.removeMessages(MsgBuilder.SHOW_PROGRESS);
        handler.removeMessages(MsgBuilder.SHOW_UNCANCEL_PROGRESS);
        // All bound threads are interrupted, including those that show no progress.
        for(InterruptThread thread: new ArrayList<InterruptThread>(threads)){
            thread.interrupt();
        }
        // Emptied before cancel, so the onCancel listener has no threads left to interrupt again.
        threads.clear();
        if (this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }
    }
    
    /**
     * 启动支持ui线程
     * @param interruptThread
     */
    public void bindThread(InterruptThread interruptThread){
        // Cancelability comes from the thread's own flag; the request is queued, so the dialog
        // shows only when the main thread next handles messages.
        if(interruptThread.isShowProgress()){
            handler.sendMessage(MsgBuilder.build(interruptThread.isCancelable()?MsgBuilder.SHOW_PROGRESS:MsgBuilder.SHOW_UNCANCEL_PROGRESS,
                    getString(R.string.progress_tip)));
        }
        threads.add(interruptThread);
    }
    
    /**
     * 销毁支持ui线程，所有支持ui的线程都关闭，才能关闭progressbar
     * @param interruptThread
     */
    public void unbindThread(InterruptThread interruptThread){
        threads.remove(interruptThread);
        if(interruptThread.isShowProgress()){
            // Counts the threads still bound that are not stopped, show progress and are running;
            // with two progress threads bound, unbinding one leaves 1 and the dialog stays, and
            // unbinding the other leaves 0 and the hide message is sent.
            int sum = 0;
            for(InterruptThread t: new ArrayList<InterruptThread>(threads)){
                if(!t.isStoped()){
                    if(t.isShowProgress()){
                        if(t.isRunning()){
                            sum++;
                        }
                    }
                }
            }
            Log.d(TAG, "剩余" + sum + "有进度栏的线程运行中...");
            if(sum == 0){
                handler.sendMessage(MsgBuilder.build(MsgBuilder.HIDDEN_PROGRESS));
            }
        }
    }
    
    /**
     * 获得进度条
     * @return
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog proDialog = constructProgressDialog();
        proDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "onDismiss");
                        // Resets the defaults after each dismissal, so the next show request
                        // begins cancelable.
                        progressDialog.setCancelable(true);
                        progressDialog.setMessage(getString(R.string.progress_tip));
                    }
                });
        proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d(TAG, "onCancel");
                // A user cancel interrupts only progress-showing threads; the others keep running.
                for(InterruptThread t: new ArrayList<InterruptThread>(threads)){
                    if(t.isShowProgress()){
                        t.interrupt();
                    }
                }
            }
        });
        return proDialog;
    }
    protected ProgressDialog constructProgressDialog() {
        return new ProgressDialog(this);
    }
    
    @SuppressLint("ShowToast")
    protected Toast constructToast(){
        return Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }
    
    protected AlertDialog constructAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示框");
        builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed: AnimationsUtil finishes the activity and true is returned so the
        // default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
            AnimationsUtil.finishAnimActivity(this);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    /**
     * Has a View parameter so it can serve as a click handler; the view is ignored.
     */
    public void back(View view){
        AnimationsUtil.finishAnimActivity(this);
    }
}
