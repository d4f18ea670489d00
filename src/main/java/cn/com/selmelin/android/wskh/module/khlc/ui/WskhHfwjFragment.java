/*
 * Builds a list of TmEntity items from the "hfwjJson.tmRecords" array of the init data into the
 * hfwj_wj container, restores their answers from saved step data, checks them and saves them.
 * tmList is created in dataInitialize and must exist before loadStepData or validation runs.
 * validation fills score and tmdac, and dataSave sends tmdac with wjid and a fixed HFJG of "1".
 * After a successful save, the same form JSON is stored in the activity under stepName.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhFxpcData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.om.TmEntity;
import cn.com.selmelin.android.zhwskh.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskhHfwjFragment extends WskhBaseFragment {
    @InjectView(R.id.hfwj_wj)
    LinearLayout vHfwjWj;
    JSONArray bzRecords;
    List<TmEntity> tmList;
    int score = 0;
    /**
     * Semicolon-separated answer string with one segment per tmList entry, in list order; dataSave
     * stores it as HFTMDAC.
     */
    String tmdac = "";
    /**
     * Comes from the first tmRecords element; an empty array makes getJSONObject(0) throw, and
     * that is rethrown as a RuntimeException.
     */
    String wjid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wskh_khlc_hfwj_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLastNoPreStep();
    }

    @Override
    public void dataInitialize(JSONObject initData) {
        JSONArray tmRecords = initData.optJSONObject("hfwjJson").optJSONArray("tmRecords");
        try {
            wjid = tmRecords.getJSONObject(0).optString("WJID");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // The order of the returned list sets the index i used both for each answer segment and
        // for the txt_hfwj_<i> tip resource.
        tmList = WskhFxpcData.buildFxpcTm(vHfwjWj, tmRecords, LinearLayout.VERTICAL, mActivity.findViewById(R.id.scrollView));
    }

    @Override
    public void loadStepData(JSONObject stepData) {
        // An absent HFTMDAC yields an empty string, which is passed on to setTmdac unchanged.
        tmdac = stepData.optString("HFTMDAC");
        WskhFxpcData.setTmdac(tmList, tmdac);
    }

    @Override
    public boolean validation() {
        // getScore returns a three-element array of score, joined answer string and pass flag; the
        // casts depend on that order.
        Object[] result = WskhFxpcData.getScore(tmList);
        score = (int) result[0];
        tmdac = (String) result[1];
        boolean checkScore = (boolean) result[2];

        boolean checkResult = false;
        // The per-item answer check runs only when scoring passed; otherwise false is returned and
        // this method shows no tip.
        if (checkScore) {
            LogUtils.d("得分:"+score);
            checkResult = checkResult(tmdac);
        }
        return checkResult;
    }

    private boolean checkResult(String tmdac) {
        String[] tmdacAry = tmdac.split(";");
        String tip = "";
        int size = tmList.size();
        for (int i = 0; i < size; i++) {
            TmEntity tmEntity = tmList.get(i);
            // An item fails when its segment does not contain mrAnswer as a substring; for
            // example, segment "AB" with mrAnswer "B" passes, and segment "A" fails.
            if (tmdacAry[i].indexOf(tmEntity.mrAnswer) < 0) {
                // Looks up the string resource txt_hfwj_<i> by name; if no such resource exists,
                // tipId is 0 and the mismatch adds nothing to tip, so it cannot block the step.
                int tipId = getResources().getIdentifier("txt_hfwj_"+i, "string", mActivity.getPackageName());
                if (tipId != 0) {
                    tip += getString(tipId)+"\n";
                }
            }
        }
        boolean result = false;
        // The step passes only when no tip text was collected; otherwise every collected tip is
        // shown in one message, one per line.
        if (TextUtils.isEmpty(tip)) {
            result = true;
        } else {
            MsgBuilder.sendMsg(mActivity, MsgBuilder.SHOW_TIP, tip);
        }
        return result;
    }

    @Override
    public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
        boolean result = false;

        JSONObject formJson = new JSONObject();
        try {
            formJson.put("HFTMDAC", tmdac);
            formJson.put("HFWJID", wjid);
            formJson.put("HFJG", "1");

            // The server reply's success flag decides whether the activity's step data is updated;
            // on failure, its note is shown through uiHandler and false is returned.
            JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);
            if (jo.optBoolean("success")) {
                JSONObject bzhcJson = new JSONObject();
                bzhcJson.put(stepName, formJson);
                mActivity.setStepData(bzhcJson);

                result = true;
            } else {
                MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, jo.optString("note"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, getString(R.string.txt_bcyc)+"["+e.getMessage()+"]");
        }

        return result;
    }

}
