/*
 * Hosts a multi-step flow in which a StepManager holds the step fragments, their names, the
 * current index and the current fragment, while this activity delegates navigation to it. Step
 * results arrive as one JSON object: setStepData merges it into khlcData.stepData and copies
 * selected sub-objects into khlcData fields. Those fields, together with Config flags, decide
 * whether the back button is shown in updateStep and whether back navigation is allowed in back
 * and onKeyDown. Across recreation, onSaveInstanceState writes the step JSON, sjh and index, and
 * onRestoreInstanceState rebuilds khlcData and reshows the step from them.
 */
package cn.com.selmelin.android.wskh.module.khlc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.config.ConfigPrefenceActivity;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.widget.dialog.CustomDialog;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.app.WskhApplication;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv1;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.common.dialog.ProgressDailogv1;
import cn.com.selmelin.android.wskh.module.khlc.om.KhlcData;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhSjyzFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhSpjzFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhSqjgFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhYxcjFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.WskhZqzhFragment;
import cn.com.selmelin.android.zhwskh.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class KhlcActivity extends BaseV4Activity {
    /**
     * This is the window in milliseconds within which a second back press exits the app in
     * callQuite.
     */
    private static long time = 1000;
    StepManager stepManager;
    @InjectView(R.id.step)
    ImageView ivStep;
    @InjectView(R.id.btn_wskh_back)
    View btnBack;
    /**
     * This object is replaced wholesale by reNewStepData, so any reference taken before that call
     * points to the old data.
     */
    public KhlcData khlcData = new KhlcData();
    /**
     * It stays true until setStepData receives a "jbzl" object.
     */
    public boolean newYx = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //--设置软键盘默认不弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //--设置应用在前台时屏幕不锁屏幕
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.wskh_khlc_activity);
        stepManager = new StepManager(this);
        // It is called only for its side effect; the returned instance is not kept.
        AndroidSecurity.getInstance(this);
        // On a fresh start the first step is shown here. After recreation it is skipped, because
        // onRestoreInstanceState picks the step from the saved index.
        if (savedInstanceState == null) {
            stepManager.showFirstStep();
        }
        // 注册一个contextmenu
        registerForContextMenu(findViewById(R.id.headerRelative));
    }

    // 菜单，环境设置
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("设置");
        // The item id Menu.FIRST is the value matched in onContextItemSelected to open the
        // settings screen.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "环境设置");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            case Menu.FIRST:
                Intent intent = new Intent(this, ConfigPrefenceActivity.class);
                AnimationsUtil.startAnimActivity(this, intent);
                flag = true;
                break;
            default:
                flag = super.onContextItemSelected(item);
                break;
        }
        return flag;
    }

    public void prevStep(View view) {
        stepManager.prevStep();
    }

    public void nextStep(View view) {
        stepManager.nextStep();
    }

    public void goStep(String tag) {
        stepManager.goStep(tag);
    }

    public void finishStep(View view) {
        stepManager.finishStep();
    }

    /**
     * The array is indexed directly, so a step outside the array's bounds throws
     * ArrayIndexOutOfBoundsException.
     */
    public WskhBaseFragment getStepFragment(int step) {
        return stepManager.fragments[step];
    }

    /**
     * The name is matched against stepNames; on a match, the index, the current fragment and that
     * array slot all point to the given fragment. With no match nothing changes, and if several
     * names match, the last one wins.
     */
    public void setStepFragment(String fragmentName, WskhBaseFragment fragment) {
        for (int i = 0; i < stepManager.fragmentNames.length; i++) {
            if (fragmentName.equals(stepManager.stepNames[i])) {
                stepManager.index = i;
                stepManager.currentFragment = fragment;
                stepManager.fragments[i] = fragment;
            }
        }
    }

    /**
     * It discards all earlier flow data, fields included, and starts an empty stepData before
     * merging, so nothing from a previous session survives.
     */
    public void reNewStepData(JSONObject bzhcJson, String sj) {
        khlcData = new KhlcData();
        khlcData.sjh = sj;
        khlcData.stepData = new JSONObject();
        setStepData(bzhcJson);
    }

    /**
     * Every top-level key is copied into stepData, replacing existing keys of the same name, and a
     * failed put is only logged. This relies on stepData being non-null, as reNewStepData ensures.
     * A sub-object missing from the input leaves the khlcData fields it would set unchanged.
     */
    public void setStepData(JSONObject bzhcJson) {
        Iterator<String> it = bzhcJson.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                khlcData.stepData.put(key, bzhcJson.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject yxcjOne = bzhcJson.optJSONObject("yxcj");
        if (yxcjOne != null) {
            khlcData.YXSTR = yxcjOne.optJSONArray("YXSTR");
        }
        JSONObject jbzl = bzhcJson.optJSONObject("jbzl");
        if (jbzl != null) {
            khlcData.khxm = jbzl.optString("KHXM");
            khlcData.zjbh = jbzl.optString("ZJBH");
            khlcData.zjdz = jbzl.optString("ZJDZ");
            khlcData.xb = jbzl.optString("XB");
            khlcData.zjyxq = jbzl.optString("ZJYXQ");
            khlcData.csrq = jbzl.optString("CSRQ");
            khlcData.mzdm = jbzl.optString("MZDM");
            khlcData.csrq = jbzl.optString("CSRQ");
            khlcData.zjfzjg = jbzl.optString("ZJFZJG");
            khlcData.xl = jbzl.optString("XL");
            newYx = false;
        }
        JSONObject spjzOne = bzhcJson.optJSONObject("spjz");
        if (spjzOne != null) {
            khlcData.khsp = spjzOne.optString("KHSP");
            khlcData.userid = spjzOne.optString("JZR");
            // sptg stays true once any "spjz" object has been seen; updateStep and back use it to
            // block going back from that step.
            khlcData.sptg = true;
        }
        JSONObject zsgl = bzhcJson.optJSONObject("zsgl");
        if (zsgl != null) {
            khlcData.SN = zsgl.optString("SN");
            khlcData.DN = zsgl.optString("DN");
            khlcData.CKH = zsgl.optString("CKH");
            khlcData.SQM = zsgl.optString("SQM");
        }

        JSONObject fxpc = bzhcJson.optJSONObject("fxpc");

        if (fxpc != null) {
            khlcData.FXCSNLMC = fxpc.optString("FXCSNLMC");
        }

    }

    /**
     * For the back button, step 6 hides it when Config.allowZqzhBack is false, step 3 hides it
     * when the video step passed and Config.allowSpjzBack is false, other nonzero steps show it,
     * and step 0 leaves it unchanged. For the image, step 0 hides it, 1 to 3 use flow_1, 4 to 6
     * use flow_2, 7 and 8 use flow_3, and 9 or more use flow_4; step 5, for example, shows flow_2.
     */
    public void updateStep(String tag, int step) {
        if ((step == 6) && !Config.allowZqzhBack) {
            btnBack.setVisibility(View.INVISIBLE);
        } else if ((step == 3) && !Config.allowSpjzBack
                && khlcData.sptg) {
            btnBack.setVisibility(View.INVISIBLE);
        } else if (step != 0) {
            btnBack.setVisibility(View.VISIBLE);
        }
        // Making the image visible first means it reappears after leaving step 0, which hid it.
        ivStep.setVisibility(View.VISIBLE);
        if (step == 0) {
            ivStep.setVisibility(View.GONE);
        } else if (step < 4) {
            ivStep.setImageResource(R.drawable.flow_1);
        } else if (step < 7) {
            ivStep.setImageResource(R.drawable.flow_2);
        } else if (step < 9) {
            ivStep.setImageResource(R.drawable.flow_3);
        } else {
            ivStep.setImageResource(R.drawable.flow_4);
        }
    }

    /**
     * The view state is refreshed from StepManager's current index, so call this after the index
     * changes.
     */
    public void updateCurrentStep() {
        String tag = stepManager.fragmentNames[stepManager.index];
        updateStep(tag, stepManager.index);
    }

    // 上次按返回键的时间
    private long firstTime = 0;

    /**
     * 两次按返回键间隔不超过time时退出应用程序
     */
    public void callQuite() {
        // A firstTime of 0 means no earlier press. Presses at t and t+800 ms exit the app; a press
        // at t+1500 ms only stores the new time and shows the toast again.
        if (firstTime != 0 && System.currentTimeMillis() - firstTime <= time) {
            WskhApplication.exitApp();
        } else {
            firstTime = System.currentTimeMillis();
            MsgBuilder.sendMsg(this, MsgBuilder.SHOW_TOAST, "再按一次退出应用");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On the first step, back uses the double-press exit. Elsewhere it asks for
                // confirmation, and confirming restarts the flow.
                if (stepManager.currentFragment instanceof WskhSjyzFragment) {
                    callQuite();
                } else {
                    new AlertDialogv2.Builder(this)
                            .setMessage(R.string.txt_zzkhsq)
                            .setPositiveButton(
                                    R.string.txt_zzkhsq_s,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            // Starting a new KhlcActivity and finishing this one
                                            // gives a fresh instance with no saved state, so its
                                            // onCreate shows the first step and the current
                                            // progress is dropped.
                                            Intent intent = new Intent(KhlcActivity.this, KhlcActivity.class);
                                            AnimationsUtil.startAnimActivity(KhlcActivity.this, intent);
                                            AnimationsUtil.finishAnimActivity(KhlcActivity.this);
                                        }
                                    })
                            .setNegativeButton(
                                    R.string.txt_zzkhsq_f,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * It mirrors the visibility rules in updateStep. The first and last fragments finish the
     * activity, the WskhYxcjFragment step restarts the flow, and the video and WskhZqzhFragment
     * steps do nothing when Config forbids going back. Any other step moves one step back.
     */
    @Override
    public void back(View view) {
        if (!(stepManager.currentFragment instanceof WskhSjyzFragment)
                && !(stepManager.currentFragment instanceof WskhSqjgFragment)) {
            if (stepManager.currentFragment instanceof WskhYxcjFragment) {
                Intent intent = new Intent(this, KhlcActivity.class);
                AnimationsUtil.startAnimActivity(this, intent);
                AnimationsUtil.finishAnimActivity(KhlcActivity.this);
            } else if ((stepManager.currentFragment instanceof WskhZqzhFragment)
                    && !Config.allowZqzhBack) {
                // 不允许返回
            } else if ((stepManager.currentFragment instanceof WskhSpjzFragment)
                    && khlcData.sptg
                    && !Config.allowSpjzBack) {
                // 视频见证已通过，不允许返回
            } else {
                prevStep(null);
            }
        } else {
            finish();
        }
    }

    @Override
    protected ProgressDialog constructProgressDialog() {
        return new ProgressDailogv1(this);
    }

    @Override
    protected AlertDialog constructAlertDialog() {
        return new AlertDialogv1(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.d(this.getClass().getName() + "-->onRestoreInstanceState");
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        if (savedInstanceState != null) {
            String bzhcJsonStr = savedInstanceState.getString("bzhcJson");
            JSONObject bzhcJson = null;
            if (bzhcJsonStr != null) {
                try {
                    // If parsing fails, bzhcJson stays null and is still passed on when sj is
                    // present.
                    bzhcJson = new JSONObject(bzhcJsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // khlcData is rebuilt only when sjh was saved; otherwise the fresh instance from
            // onCreate is kept.
            String sj = savedInstanceState.getString("sjh");
            if (sj != null) {
                reNewStepData(bzhcJson, sj);
            }
            // A missing key reads as 0, which shows the first step. Index 1 reshows nothing here,
            // and any other index is passed to StepManager's int goStep.
            stepManager.index = savedInstanceState.getInt("index");
            if (stepManager.index != 1)
            {
                if (stepManager.index == 0) {
                    stepManager.showFirstStep();
                } else {
                    stepManager.goStep(stepManager.index);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d(this.getClass().getName() + "-->onSaveInstanceState");

        // The three keys written here are exactly the ones onRestoreInstanceState reads back;
        // bzhcJson is omitted while stepData is null.
        if (khlcData.stepData != null)
            outState.putString("bzhcJson", khlcData.stepData.toString());
        outState.putString("sjh", khlcData.sjh);
        outState.putInt("index", stepManager.index);
    }

    public void help(View view) {
        // It builds the help dialog from html_layout and turns on zoom and zoom controls for its
        // WebView before showing it.
        CustomDialog customDialog = new CustomDialog(this,
                R.layout.html_layout, new CustomDialog.DialogCreateListener() {
            @Override
            public void onCreate(LinearLayout contentRootView) {
                WebView wv = (WebView) contentRootView
                        .findViewById(R.id.html_view);
                wv.getSettings().setBuiltInZoomControls(true);
                wv.getSettings().setSupportZoom(true);
            }
        });
        // The size is given as fractions, 1f and 0.8F, rather than in pixels.
        customDialog.setSizePercent(1f, 0.8F);
        customDialog.setTitleText("帮助");
        customDialog.setTitleIcon(R.drawable.text_icon);
        customDialog.show();
    }
}
