/*
 * Drives a multi-step form inside KhlcActivity. It owns one fragment per step, created lazily by
 * reflection from a fixed class list, and tracks the visible step in index. Each back, next,
 * finish or jump request starts a new DataSubmitThread. That thread's worker method loads or saves
 * step data off the UI thread, then posts go() to the UI handler to swap the shown fragment. Both
 * callers and the worker write index, and fromIndex lets a failed load restore the previous step.
 */
package cn.com.selmelin.android.wskh.module.khlc;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhCgzdFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhFxpcFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhHfwjFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhJbxxFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhMmszFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhSjyzFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhSpjzFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhSqjgFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhYxcjFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhZqzhFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhZsglFragment;
import cn.com.selmelin.android.zhwskh.R;

import org.json.JSONObject;

public class StepManager {
    private KhlcActivity wskhActivity = null;

    /**
     * Null until the first go(). After that it holds the fragment last shown, which nextStep and
     * finishStep validate.
     */
    public WskhBaseFragment currentFragment = null;
    /**
     * Sized from the step_names resource and filled on demand by createFragment, so slots for
     * steps not yet visited stay null.
     */
    public WskhBaseFragment[] fragments;
    public String[] fragmentNames;
    public String[] stepNames;
    /**
     * Static and reassigned by each StepManager. Its order must match step_names and
     * step_names_en, since one index picks the class, the title and the step key.
     */
    public static Class<?>[] fragmentsClass;
    public int index = 0;
    // The index to return to when loading the step moved to fails.
    private int fromIndex = 0;

    private DataSubmitThread thread;

    public StepManager(KhlcActivity wskhActivity) {
        this.wskhActivity = wskhActivity;
        initFragment();
    }

    private void initFragment() {
        fragmentNames = wskhActivity.getResources().getStringArray(
                R.array.step_names);
        stepNames = wskhActivity.getResources().getStringArray(
                R.array.step_names_en);
        fragments = new WskhBaseFragment[fragmentNames.length];
        fragmentsClass = new Class<?>[] {
                WskhSjyzFragment.class
                , WskhYxcjFragment.class
                , WskhJbxxFragment.class
                , WskhSpjzFragment.class
                , WskhZsglFragment.class
                , WskhFxpcFragment.class
                , WskhZqzhFragment.class
                , WskhMmszFragment.class
                , WskhCgzdFragment.class
                , WskhHfwjFragment.class
                , WskhSqjgFragment.class
        };
    }

    /**
     * The first step is created directly rather than through initStep, so it gets only its
     * stepName, with no initData or stepData, before go(1) shows it.
     */
    public void showFirstStep() {
        index = 0;
        createFragment(index);
        fragments[0].stepName = stepNames[0];
        go(1);
    }

    /**
     * Going back skips validation. The string matches the name of the DataSubmitThread method to
     * run.
     */
    public void prevStep() {
        thread = new DataSubmitThread(wskhActivity);
        thread.execute("preStep");
    }

    /**
     * Starts the save only when the current fragment's validation passes; a failed check changes
     * nothing.
     */
    public void nextStep() {
        if (businessAct()) {
            thread = new DataSubmitThread(wskhActivity);
            thread.execute("nextStep");
        }
    }

    public void finishStep() {
        if (businessAct()) {
            thread = new DataSubmitThread(wskhActivity);
            thread.execute("finishSubmit");
        }
    }

    /**
     * Linear search of stepNames; an unknown name leaves -1, which goStep(int) ignores.
     */
    protected void goStep(String stepname) {
        int _index = -1;
        for (int i = 0; i < stepNames.length; i++) {
            if (stepname.equals(stepNames[i])) {
                _index = i;
                break;
            }
        }
        goStep(_index);
    }

    protected void goStep(int _index) {
        if (_index != -1) {
            // index changes here, before the load runs, so the worker reads the target step. For
            // example, jumping from 2 to 5 sets fromIndex 2 and index 5; if loading fails, index
            // is 2 again.
            fromIndex = index;
            index = _index;
            thread = new DataSubmitThread(wskhActivity);
            thread.execute("goStep");
        }
    }

    /**
     * animStatus 1 uses the enter animations, -1 the exit ones, and any other value none. An index
     * out of range returns without touching the screen.
     */
    private void go(int animStatus) {
        if (!(index >= 0 && index < fragments.length)) {
            return;
        }

        FragmentTransaction ft = wskhActivity.getSupportFragmentManager()
                .beginTransaction();

        // 设置显示动画
        if (animStatus == 1) {
            ft.setCustomAnimations(R.anim.activity_enter_in,
                    R.anim.activity_enter_out);
        } // 设置返回动画
        else if (animStatus == -1) {
            ft.setCustomAnimations(R.anim.activity_exit_in,
                    R.anim.activity_exit_out);
        }

        if (currentFragment != null) {
            // hided() runs before the hide is queued, and showed() below runs before the
            // transaction is committed.
            currentFragment.hided();
            ft.hide(currentFragment);
        }

        currentFragment = fragments[index];

        // Added only the first time a step is shown; later visits reuse the same instance with its
        // views and input intact.
        if (!currentFragment.isAdded)
            ft.add(R.id.wskh_frame, currentFragment);
        ft.show(currentFragment);

            currentFragment.showed();

        wskhActivity.updateStep(fragmentNames[index], index);
        ft.commitAllowingStateLoss();
        // 跳到顶部
        wskhActivity.findViewById(R.id.scrollView).scrollTo(0, 0);
    }

    private boolean businessAct() {
        return currentFragment.validation();
    }

    private void createFragment(int cIndex) {
        if (fragments[cIndex] == null) {
            try {
                // Each step class needs a public no-argument constructor; any reflection failure
                // is rethrown unchecked.
                fragments[cIndex] = ((Class<WskhBaseFragment>) fragmentsClass[cIndex])
                        .newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    class DataSubmitThread extends InterruptThread {

        public DataSubmitThread(Context context) {
            // Progress is shown and cannot be cancelled while the worker runs.
            super(context);
            setShowProgress(true);
            setCancelable(false);
        }

        public void preStep() {
            // index is decremented on the UI thread only after the previous step loads, so a
            // failed load stays on the current step.
            if (initStep(index - 1)) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        index--;
                        go(-1);
                    }
                });
            }
        }

        public void nextStep() {
            updateProgress(wskhActivity.getString(R.string.txt_save_tip));
            // dataSave runs on the worker thread. If it succeeds, the next step's key is stored
            // first: from index 2, stepNames[3] is saved, and a save error shows its message and
            // leaves index unchanged.
            if (currentFragment.dataSave(uiHandler, this)) {
                // 保存当前节点的数据
                try {
                    WskhStepData.saveCurrentStep(stepNames[index + 1],
                            wskhActivity.khlcData.sjh);
                } catch (Exception e) {
                    MsgBuilder
                            .sendMsg(
                                    uiHandler,
                                    MsgBuilder.SHOW_TIP,
                                    wskhActivity.getString(R.string.txt_bcyc)
                                            + "[" + e.getMessage() + "]");
                    return;
                }
                // Lets goStep undo the increment if the next step fails to load.
                fromIndex = index;
                index++;
                goStep();
            }
        }

        public void goStep() {
            if (initStep(index)) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        go(1);
                    }
                });
            } else {
                // Loading failed: back to the step moved from, by nextStep or a direct goStep jump.
                index = fromIndex;
            }
        }

        /**
         * Requests data only for a fragment not yet added; an added one keeps its state and
         * returns true. On success the fragment gets the response, its entry from
         * khlcData.stepData (null if absent) and its key. On failure the response's note is shown
         * and false returned.
         */
        private boolean initStep(int cIndex) {
            createFragment(cIndex);

            if (!fragments[cIndex].isAdded) {// 判断fragment是否已经被Add,add则不初始化
                updateProgress(wskhActivity.getString(R.string.txt_pre_tip));

                JSONObject initData = WskhStepData.loadStep(stepNames[cIndex],
                        wskhActivity.khlcData.sjh);
                if (initData.optBoolean("success")) {
                    fragments[cIndex].initData = initData;
                    fragments[cIndex].stepData = wskhActivity.khlcData.stepData
                            .optJSONObject(stepNames[cIndex]);
                    fragments[cIndex].stepName = stepNames[cIndex];
                } else {
                    MsgBuilder.sendMsg(
                            uiHandler,
                            MsgBuilder.SHOW_TIP,
                            wskhActivity.getString(R.string.txt_bcyc) + "\n"
                                    + "[" + initData.optString("note") + "]");
                    return false;
                }
            }
            return true;
        }

        public void finishSubmit() {
            if (currentFragment.dataSave(uiHandler, this)) {

                // Runs only after the current step saves; on failure the response's note is shown
                // and index stays.
                JSONObject jo = WskhStepData.commitStep(
                        "5", wskhActivity.khlcData.sjh);

                if (jo.optBoolean("success")) {
                    uiHandler.post(new Runnable() {
                        public void run() {
                            // The following step is created without initStep, so it gets no
                            // initData, stepData or stepName before go(1) shows it.
                            index += 1;
                            createFragment(index);
                            go(1);
                        }
                    });
                } else {
                    MsgBuilder.sendMsg(wskhActivity,
                            MsgBuilder.SHOW_TIP, jo.optString("note"));
                }
            }
        }
    }
}
