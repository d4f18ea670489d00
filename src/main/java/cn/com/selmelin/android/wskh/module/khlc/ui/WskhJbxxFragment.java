/*
 * Fills a set of form fields from OCR data, from saved step data or from user input, validates
 * them, and saves them after the user confirms in a dialog. When the activity's newYx flag is set,
 * showed starts WskhJbxxThread and copies values from mActivity.khlcData into the fields. dataSave
 * blocks in a sleep loop, so it expects to run off the UI thread. It posts a confirmation dialog
 * through uiHandler and polls the volatile canGoNext flag until the dialog closes. If the user
 * confirmed, it builds a ZssqKhxx from the views using the vr left by validation, calls
 * WskhJbxxData.checkSf, and saves the step.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.DataTool;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.tools.validation.SimpleValidation;
import cn.com.selmelin.android.tools.validation.SimpleValidationType;
import cn.com.selmelin.android.view.DateEditText;
import cn.com.selmelin.android.view.DictEditText;
import cn.com.selmelin.android.widget.dict.DataAdapter;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhJbxxData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.om.ZssqKhxx;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhJbxxThread;
import cn.com.selmelin.android.zhwskh.R;

import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WskhJbxxFragment extends WskhBaseFragment {
    @InjectView(R.id.et_khxm)
    private EditText etKhxm;
    @InjectView(R.id.et_zjbh)
    private EditText etZjbh;
    @InjectView(R.id.et_zjdz)
    private EditText etZjdz;
    @InjectView(R.id.et_txdz)
    private EditText etTxdz;
    @InjectView(R.id.et_zjyxq)
    private DateEditText etZjyxq;
    @InjectView(R.id.btn_cq)
    private Button btnCq;
    @InjectView(R.id.et_yzbm)
    private EditText etYzbm;
    @InjectView(R.id.et_fwrysj)
    private EditText etFwrysj;
    @InjectView(R.id.et_yyb)
    DictEditText etYyb;
    @InjectView(R.id.et_xl)
    DictEditText etXl;
    @InjectView(R.id.et_zy)
    DictEditText etZy;
    @InjectView(R.id.zssq_khxx)
    View veZssqKhxx;

    /**
     * Written by validation and read by dataSave's getEntity call, so validation has to run before
     * each save.
     */
    ValidationResult vr;

    /**
     * Volatile because the dialog callbacks set it while dataSave polls it from another thread.
     */
    private volatile int canGoNext = 0; //0：等待确认（默认）| 1：点击确定按钮 | 2：窗口关闭但未点击确定

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wskh_khlc_jbxx_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initFirstStep();

        // Each adapter fills dataList when its field asks for choices; if the lookup throws, the
        // exception is printed and false is returned instead of rethrowing.
        etZy.setDataAdapter(new DataAdapter(mActivity) {
            @Override
            public boolean setDataList(List<DictData> dataList, Map<String, Object> dataExtParams) {
                boolean result = false;
                try {
                    WskhStepData.getDict("GT_ZYDM", dataList);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

        etXl.setDataAdapter(new DataAdapter(mActivity) {
            @Override
            public boolean setDataList(List<DictData> dataList, Map<String, Object> dataExtParams) {
                boolean result = false;
                try {
                    WskhStepData.getDict("GT_XLDM", dataList);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

        // Unlike the other two adapters, this list comes from getYybList rather than from a
        // dictionary code.
        etYyb.setDataAdapter(new DataAdapter(mActivity) {
            @Override
            public boolean setDataList(List<DictData> dataList, Map<String, Object> dataExtParams) {
                boolean result = false;
                try {
                    WskhStepData.getYybList(dataList);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

        btnCq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever date is in the field with the txt_cq string.
                etZjyxq.setText(R.string.txt_cq);
            }
        });
    }

    @Override
    public void dataInitialize(JSONObject initData) {
        // initData is not read; initialization only triggers the OCR fill.
        showed();
    }

    @Override
    public void showed() {
        // newYx is cleared right after the thread starts, so repeated showed calls do not fetch
        // again until the activity sets the flag once more.
        if (mActivity != null && mActivity.newYx) {
            WskhJbxxThread t = new WskhJbxxThread(mActivity);
            t.setCancelable(false);
            t.setShowProgress(true);

            // The callback ignores its ocrData argument and reads every value from
            // mActivity.khlcData.
            t.execute("getOcrData", new Object[]{mActivity, new OnEditViewListener<JSONObject>() {
                @Override
                public void editView(InterruptThread interruptThread, JSONObject ocrData) {
                    etKhxm.setText(mActivity.khlcData.khxm);
                    etZjbh.setText(mActivity.khlcData.zjbh);
                    etZjdz.setText(mActivity.khlcData.zjdz);
                    // The second address field is prefilled with the same zjdz value as the first.
                    etTxdz.setText(mActivity.khlcData.zjdz);
                    etZjyxq.setText(mActivity.khlcData.zjyxq);
                    // The value 000000 is shown as an empty field; any other value is shown as is.
                    etYzbm.setText(mActivity.khlcData.yzbm.equals("000000") ? "": mActivity.khlcData.yzbm);
                }
            }});

            mActivity.newYx = false;
        }
    }

    @Override
    public void loadStepData(JSONObject stepData) {
        // Gson maps the saved JSON onto ZssqKhxx by field name, and DataTool.setView copies the
        // result into the views under veZssqKhxx. The three widgets below are set directly from
        // the entity.
        ZssqKhxx entity = new GsonBuilder().create().fromJson(stepData.toString(), ZssqKhxx.class);

        DataTool.setView(entity, ZssqKhxx.class, veZssqKhxx);

        etYyb.setCode(entity.YYB);
        etYyb.setText(entity.YYBMC);
        etFwrysj.setText(entity.FWRYSJ);
    }

    @Override
    public boolean validation() {
        // The SFZH check on etZjbh runs and is merged only when the entity-driven checks passed,
        // so only the first failing set of messages is reported.
        vr = DataTool.validation(ZssqKhxx.class, veZssqKhxx, true);

        if (vr.success) {
            vr.merge(SimpleValidation.validation(etZjbh, true, getString(R.string.txt_zjbh), SimpleValidationType.SFZH));
        }

        return vr.success;
    }

    @Override
    public boolean dataSave(final IHandler uiHandler, InterruptThread thread) {
        boolean result = false;

        // Progress is hidden while the dialog waits and is shown again as uncancelable once an
        // answer arrives.
        uiHandler.sendMessage(MsgBuilder.build(MsgBuilder.HIDDEN_PROGRESS));

        // Reset on every save, so the answer from an earlier dialog is never reused.
        canGoNext = 0;

        //确认信息弹出窗口
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is built and shown on the handler's thread, while this method
                // continues to the polling loop below.
                AlertDialogv2.Builder builder = new AlertDialogv2.Builder(mActivity);
                builder.setMessage(R.string.txt_qrxxzq)
                        .setPositiveButton(R.string.txt_zzkhsq_s, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                canGoNext = 1;
                            }
                        })
                        .setNegativeButton(R.string.txt_xg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Any close without the positive button, including the negative
                                // button, ends as 2, which skips saving and makes dataSave return
                                // false.
                                if (canGoNext != 1) {
                                    canGoNext = 2;
                                }
                            }
                        }).create().show();
            }
        });

        // Checks the flag every 500 ms until a dialog callback changes it; an interrupt is only
        // printed, and waiting continues.
        while (canGoNext==0) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        uiHandler.sendMessage(MsgBuilder.build(MsgBuilder.SHOW_UNCANCEL_PROGRESS));

        // After the loop the flag is 1 or 2, so this branch is the confirmed path.
        if (canGoNext != 2) {
            ZssqKhxx entity = null;
            try {
                entity = (ZssqKhxx) DataTool.getEntity(ZssqKhxx.class, veZssqKhxx, vr);
                entity.XB = mActivity.khlcData.xb;
                entity.ZJFZJG = mActivity.khlcData.zjfzjg;
                // Takes the eight characters at indices 6 through 13 of the ID number; for
                // example, "110101199003071234" gives "19900307". The value is also copied into
                // khlcData.csrq.
                entity.CSRQ = entity.ZJBH.substring(6, 14);
                mActivity.khlcData.csrq = entity.CSRQ;
                entity.MZDM = mActivity.khlcData.mzdm;

                // These three values come from the widgets, as in loadStepData, and override
                // whatever getEntity produced.
                entity.YYB = etYyb.getCode();
                entity.YYBMC = etYyb.getText().toString();
                entity.FWRYSJ = etFwrysj.getText().toString();

                // Serializing through Gson keeps the same field names that loadStepData reads
                // back.
                JSONObject formJson = new JSONObject(new GsonBuilder().create().toJson(entity));

                thread.updateProgress("身份核查中...");
                // The check runs before the save; a failed check shows its note and skips saving.
                JSONObject sfhcResult = WskhJbxxData.checkSf(entity.ZJLB, entity.ZJBH, entity.YYB);
                if (!sfhcResult.optBoolean("success")) {
                    MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, sfhcResult.optString("note"));
                } else {
                    thread.updateProgress(getString(R.string.txt_save_tip));
                    JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);
                    if (jo.optBoolean("success")) {
                        JSONObject bzhcJson = new JSONObject();
                        bzhcJson.put(stepName, formJson);
                        mActivity.setStepData(bzhcJson);

                        result = true;
                    } else {
                        MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, jo.optString("note"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one from getEntity or the substring, ends as a tip with
                // its message and a false result.
                MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, getString(R.string.txt_bcyc)+"["+e.getMessage()+"]");
            }
        }

        return result;
    }
}
