/*
 * Runs the risk-tolerance questionnaire step: it builds the questions from the step's initial
 * data, scores them when the next button is tapped, and submits the result. The button gets the
 * score and answer string from WskhFxpcData.getScore, stores the matching band from bzRecords in
 * dfBz, and then moves the flow on. dataSave posts the score, answers, questionnaire id and the
 * band's level fields. Both loadStepData and the button read bzRecords and tmList, so
 * dataInitialize must run before either of them.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskhFxpcFragment extends WskhBaseFragment {
    @InjectView(R.id.fxpc_wj)
    LinearLayout vFxpcWj;
    @InjectView(R.id.tm_next_btn)
    Button btnNext;

    /**
     * Hold the result of the last scoring or restore; tmdac is the answer string from getScore or
     * the saved TMDAC value.
     */
    int score = 0;
    String tmdac = "";
    String wjid = "";
    /**
     * Scoring bands, each with PFXX as the inclusive lower bound and PFSX as the exclusive upper
     * bound.
     */
    JSONArray bzRecords;
    /**
     * Set only when a band matches. A later score with no matching band leaves the earlier band in
     * place.
     */
    JSONObject dfBz;//得分标准
    List<TmEntity> tmList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wskh_khlc_fxpc_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnNext.setOnClickListener(jsdfListener);
    }

    @Override
    public boolean validation() {
        // Nothing is checked here. The next button does not advance when getScore's flag is false.
        return true;
    }

    @Override
    public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
        boolean ret = false;
        JSONObject formJson = new JSONObject();

        try {
            formJson.put("TMDAC", tmdac);
            formJson.put("WJID", wjid);
            // This fallback is used when no scoring band matched: the level name reads "未设定" and
            // the level code is empty.
            if (dfBz == null) {
                dfBz = new JSONObject();
                dfBz.put("FXCSNLMC", "未设定");
                dfBz.put("FXCSNL", "");
            }
            // optString returns an empty string for a missing key, so the fallback object gives an
            // empty TZMS.
            formJson.put("FXCSNLMC", dfBz.optString("FXCSNLMC"));
            formJson.put("FXCSNL", dfBz.optString("FXCSNL"));
            formJson.put("TZMS", dfBz.optString("TZMS"));
            formJson.put("SCORE", score);

            // Posted under stepName and sjh. On success the same form is cached through
            // setStepData, keyed by stepName.
            JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);//提交到服务端
            if (jo.optBoolean("success")) {//成功，缓存数据

                JSONObject bzhcJson = new JSONObject();
                bzhcJson.put(stepName, formJson);

                mActivity.setStepData(bzhcJson);
                ret = true;
            } else {
                MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, jo.optString("note"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, getString(R.string.txt_bcyc) + "[" + e.getMessage() + "]");
        }

        return ret;
    }

    @Override
    public void dataInitialize(JSONObject initData) {
        // Without fxpcJson nothing is built, and bzRecords and tmList stay null.
        JSONObject fxpcJson = initData.optJSONObject("fxpcJson");
        if (fxpcJson != null) {
            bzRecords = fxpcJson.optJSONArray("bzRecords");
            JSONArray tmRecords = fxpcJson.optJSONArray("tmRecords");
            JSONObject jo = null;
            try {
                // WJID is taken from the first question record.
                jo = tmRecords.getJSONObject(0);
                wjid = jo.optString("WJID");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            //b. 题目加载
            tmList = WskhFxpcData.buildFxpcTm(vFxpcWj, tmRecords, LinearLayout.VERTICAL, mActivity.findViewById(R.id.scrollView));
            // Default answers are set as soon as the views are built; saved answers are applied on
            // top of them later by loadStepData.
            WskhFxpcData.setDefaultTmdac(tmList);
        }
    }

    /**
     * Pre-selects the age and education answers, which are ordered from oldest or highest first.
     * For example, an age of 35 falls in the 30 to 44 range and checks index 2, while 60 checks
     * index 0.
     */
    private void setAgeAndWork(List<TmEntity> tmList, String sfzh, String xl) {
        for (int i = 0; i < tmList.size(); i++) {
            TmEntity t = tmList.get(i);
            if (t.qdescribe.indexOf("您的年龄") >= 0) {
                // Characters 7 to 10 of sfzh are parsed as the birth year. The age is the plain
                // difference in years, ignoring month and day.
                int csrq = Integer.valueOf(sfzh.substring(6, 10));
                int nowrq = Calendar.getInstance().get(Calendar.YEAR);

                int year = nowrq - csrq;
                //30岁以下
                if (year < 30) {
                    t.answerBcArr[3].setChecked(true);
                }
                //30-45岁
                else if (year < 45) {
                    t.answerBcArr[2].setChecked(true);
                }
                //45-55岁
                else if (year < 55) {
                    t.answerBcArr[1].setChecked(true);
                }
                //55岁以上
                else t.answerBcArr[0].setChecked(true);
            }
            else if (t.qdescribe.indexOf("接受的最高教育程度") >= 0) {
                // Matching is a substring test on fixed strings. For example, xl "7" is found in
                // "6,7,8" and checks answer 0, "4" checks answer 1, "3" checks answer 2, and
                // anything else checks answer 3.
                if ("6,7,8".indexOf(xl) >= 0) t.answerBcArr[0].setChecked(true);
                else if ("4,5".indexOf(xl) >= 0) t.answerBcArr[1].setChecked(true);
                else if ("3".indexOf(xl) >= 0) t.answerBcArr[2].setChecked(true);
                else t.answerBcArr[3].setChecked(true);
            }
        }
    }

    @Override
    public void loadStepData(JSONObject stepData) {
        tmdac = stepData.optString("TMDAC");
        wjid = stepData.optString("WJID");
        // optInt gives 0 when SCORE is missing.
        score = stepData.optInt("SCORE");
        LogUtils.d("得分:" + score);
        int scLen = bzRecords.length();
        JSONObject jo = null;
        for (int i = 0; i < scLen; i++) {
            try {
                jo = bzRecords.getJSONObject(i);
                // The first band whose range contains the score wins. For example, a score of 35
                // matches a band from 30 to 50, while 50 falls outside it because the upper bound
                // is exclusive.
                if ((score >= jo.optInt("PFXX")) && (score < jo.optInt("PFSX"))) {
                    dfBz = jo;
                    break;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        //更新题目
        WskhFxpcData.setTmdac(tmList, tmdac);
    }

    private View.OnClickListener jsdfListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getScore returns an Object array: the total score, the answer string and a Boolean
            // flag. When the flag is false the user stays on this page.
            Object[] result = WskhFxpcData.getScore(tmList);
            score = (Integer) result[0];
            tmdac = (String) result[1];
            boolean flag = (Boolean) result[2];
            if (!flag) return;
            LogUtils.d("得分:" + score);

            //根据得分，查询测试内容
            JSONObject jo;
            // Same band lookup as in loadStepData, so dfBz is ready for dataSave.
            int scLen = bzRecords.length();
            for (int i = 0; i < scLen; i++) {
                try {
                    jo = bzRecords.getJSONObject(i);
                    if ((score >= jo.optInt("PFXX")) && (score < jo.optInt("PFSX"))) {
                        dfBz = jo;
                        break;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }


            // The flow advances only after score, tmdac and dfBz have been updated.
            mActivity.nextStep(null);
        }
    };
}
