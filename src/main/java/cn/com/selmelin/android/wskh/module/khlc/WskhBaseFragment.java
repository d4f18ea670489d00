/*
 * Base for each step page. StepManager fills initData, stepData and stepName before the fragment
 * is added, and onActivityCreated marks it added and passes them to dataInitialize and then
 * loadStepData. Subclasses supply validation, called on the UI thread, and dataSave, called from
 * the worker thread with its handler. These values are saved to the Bundle, and a restored
 * fragment not marked recoverable removes itself.
 */
package cn.com.selmelin.android.wskh.module.khlc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.com.selmelin.android.app.InjectV4Fragment;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.zhwskh.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WskhBaseFragment extends InjectV4Fragment {
    protected KhlcActivity mActivity;
    @InjectView(R.id.pre_btn)
    protected View preBtn;
    @InjectView(R.id.next_btn)
    protected View nextBtn;
    @InjectView(R.id.submit_btn)
    protected View submitBtn;

    protected JSONObject initData;
    protected JSONObject stepData;

    protected String stepName;

    /**
     * Set true in onActivityCreated and never cleared here. StepManager reads it from the worker
     * thread to decide whether to load data and whether to add the fragment.
     */
    volatile boolean isAdded = false;

    /**
     * Saved with the instance state; a subclass must set it true for a restored fragment to keep
     * itself.
     */
    protected boolean canRecovery = false;

    public abstract void dataInitialize(JSONObject data);

    public abstract void loadStepData(JSONObject data);

    public abstract boolean validation();

    public abstract boolean dataSave(IHandler uiHandler, InterruptThread thread);

    public void showed() {
    }

    public void hided() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a KhlcActivity; any other activity makes this cast throw.
        this.mActivity = (KhlcActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        isAdded = true;
        // Either value may be null, as for the first step, which StepManager shows without loading
        // initData.
        if (initData != null) {
            LogUtils.d("do dataInitialize:" + initData.toString());
            dataInitialize(initData);
        }

        if (stepData != null) {
            LogUtils.d("do loadStepData" + stepData.toString());
            loadStepData(stepData);
        }
    }

    /**
     * Subclasses pick one button set. The first step hides back and submit, the last step swaps
     * next for submit, and the last variant shows submit alone.
     */
    protected void initFirstStep() {
        preBtn.setVisibility(View.GONE);
        nextBtn.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.GONE);
    }

    protected void initLastStep() {
        preBtn.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.GONE);
        submitBtn.setVisibility(View.VISIBLE);
    }

    protected void initLastNoPreStep() {
        preBtn.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        submitBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d(getClass().getName() + "-->onSaveInstanceState");
        // The JSON is stored as strings, and a null field is stored as null so restore can skip
        // it.
        outState.putString("initData", initData == null ? null : initData
                .toString());
        outState.putString("stepData", stepData == null ? null : stepData
                .toString());
        outState.putString("stepName", stepName);
        outState.putBoolean("canRecovery", canRecovery);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtils.d(getClass().getName() + "-->onViewStateRestored");
        LogUtils.d(getClass().getName() + "-->savedInstanceState IS NULL:"
                + (savedInstanceState == null));
        if (savedInstanceState != null) {
            canRecovery = savedInstanceState.getBoolean("canRecovery", false);

            // When not recoverable, the fragment removes itself in a new transaction instead of
            // rebuilding its state.
            if (!canRecovery) {
                FragmentTransaction ft = mActivity
                        .getSupportFragmentManager().beginTransaction();
                ft.remove(this);
                ft.commit();
            } else {
                // A parse error is ignored and leaves the field unchanged. Only initData is
                // replayed, through dataInitialize; stepData is restored but loadStepData is not
                // called.
                try {
                    if (savedInstanceState.getString("initData") != null) {
                        initData = new JSONObject(
                                savedInstanceState.getString("initData"));
                        dataInitialize(initData);
                    }
                } catch (JSONException e) {
                }
                try {
                    if (savedInstanceState.getString("stepData") != null)
                        stepData = new JSONObject(
                                savedInstanceState.getString("stepData"));
                } catch (JSONException e) {
                }
                stepName = savedInstanceState.getString("stepName");
            }
        }
    }
}
