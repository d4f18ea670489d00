/*
 * Collects two passwords (labelled 交易密码 and 资金密码 in the messages), validates them, and saves them
 * as this step's form. When cbMmtb is checked, the second pair is hidden and cleared, and dataSave
 * sends the first value for both with SFTB "1"; otherwise it sends both values with SFTB "0".
 * validation resets resultJymm and resultZjmm, and the inner rule callbacks clear them, so the
 * first field's results decide whether the second pair is checked at all. loadStepData restores
 * the fields and the checkbox from the same keys that dataSave writes.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.validation.SimpleValidation;
import cn.com.selmelin.android.tools.validation.SimpleValidationMethod;
import cn.com.selmelin.android.tools.validation.SimpleValidationType;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.zhwskh.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskhMmszFragment extends WskhBaseFragment {
    @InjectView(R.id.zjmm_area)
    View vZjmmArea;
    @InjectView(R.id.et_jymm)
    EditText etJymm;
    @InjectView(R.id.et_jymm_qr)
    EditText etJymmQr;
    @InjectView(R.id.et_zjmm)
    EditText etZjmm;
    @InjectView(R.id.et_zjmm_qr)
    EditText etZjmmQr;
    @InjectView(R.id.cb_mmtb)
    CheckBox cbMmtb;

    /**
     * Holds the MM values from initData's rmmArr; a typed value equal to any entry fails with
     * txt_mmgyjd_tip.
     */
    List<String> rmmList = new ArrayList<String>();

    /**
     * Set true at the start of each validation and false by the rule callbacks, so the code knows
     * which field to focus.
     */
    private boolean resultJymm = true;
    private boolean resultZjmm = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wskh_khlc_mmsz_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initFirstStep();

        cbMmtb.setOnCheckedChangeListener(mmtbChangeListener);
    }

    /**
     * Checking the box hides and empties the second pair, so unchecking it later shows empty
     * fields; unchecking only makes the area visible again.
     */
    private CompoundButton.OnCheckedChangeListener mmtbChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                vZjmmArea.setVisibility(View.GONE);
                etZjmm.setText("");
                etZjmmQr.setText("");
            } else {
                vZjmmArea.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public boolean validation() {
        boolean result = false;

        resultJymm = true;
        resultZjmm = true;
        // Requires both fields and requires them to be equal; the custom rules below merge their
        // failures into this same vr.
        ValidationResult vr = SimpleValidation.validation(etJymm, etJymmQr, true, "交易密码",
                SimpleValidationType.REQUIRED, SimpleValidationType.EQUALS);

        // Matching is exact and untrimmed against every rmmList entry.
        SimpleValidation.validation(etJymm, true, vr, new SimpleValidationMethod() {
            @Override
            public void validation(TextView tv, String txt, ValidationResult svd) {
                if (rmmList.contains(txt)) {
                    ValidationResult vresult = new ValidationResult(false, getString(R.string.txt_mmgyjd_tip));
                    svd.merge(vresult);
                    resultJymm = false;
                }
            }
        });

        SimpleValidation.validation(etJymm, true, vr, new SimpleValidationMethod() {
            @Override
            public void validation(TextView tv, String txt, ValidationResult svd) {
                // Length is measured after trimming, so " 123456 " satisfies this rule.
                if (txt.trim().length() != 6) {
                    ValidationResult vresult = new ValidationResult(false, getString(R.string.txt_mmxw6w_tip));
                    svd.merge(vresult);
                    resultJymm = false;
                }
            }
        });

        // A failure from only the required or equal check leaves resultJymm true, so the else
        // branch still runs and returns vr.success, which is then false.
        if (!resultJymm) {
            etJymm.setFocusable(true);//这句就是设置文本框可获取焦点(重点)
            etJymm.setFocusableInTouchMode(true);
            etJymm.requestFocus();//让文本框获取焦点
        } else {
            // The second pair is validated only when the box is unchecked.
            if (!cbMmtb.isChecked()) {
                ValidationResult vr2 = SimpleValidation.validation(etZjmm, etZjmmQr, true, "资金密码",
                        SimpleValidationType.REQUIRED, SimpleValidationType.EQUALS);
                SimpleValidation.validation(etZjmm, true, vr2, new SimpleValidationMethod() {
                    @Override
                    public void validation(TextView tv, String txt, ValidationResult svd) {
                        if (rmmList.contains(txt)) {
                            ValidationResult vresult = new ValidationResult(false, getString(R.string.txt_mmgyjd_tip));
                            svd.merge(vresult);
                            resultZjmm = false;
                        }
                    }
                });

                SimpleValidation.validation(etZjmm, true, vr2, new SimpleValidationMethod() {
                    @Override
                    public void validation(TextView tv, String txt, ValidationResult svd) {
                        if (txt.trim().length() != 6) {
                            ValidationResult vresult = new ValidationResult(false, getString(R.string.txt_mmxw6w_tip));
                            svd.merge(vresult);
                            resultZjmm = false;
                        }
                    }
                });

                // Merged so that vr.success reflects both pairs.
                vr.merge(vr2);

                // resultJymm is always true inside this branch, so this fires whenever a custom
                // rule on the second field failed.
                if (!resultZjmm && resultJymm) {
                    etZjmm.setFocusable(true);//这句就是设置文本框可获取焦点(重点)
                    etZjmm.setFocusableInTouchMode(true);
                    etZjmm.requestFocus();//让文本框获取焦点
                    return false;
                }
            }
            // With a checked box this is the first pair's result alone; otherwise it combines both
            // pairs.
            result = vr.success;
        }

        return result;
    }

    @Override
    public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
        boolean result = false;

        try {
            {
                JSONObject formJson = new JSONObject();
                formJson.put("JYMM", etJymm.getText().toString());
                // When checked, the first value is also sent as ZJMM; loadStepData reads SFTB back
                // as an int to restore the box.
                if (cbMmtb.isChecked()) {
                    formJson.put("ZJMM", etJymm.getText().toString());
                    formJson.put("SFTB", "1");
                } else {
                    formJson.put("ZJMM", etZjmm.getText().toString());
                    formJson.put("SFTB", "0");
                }

                // On server success, the form is stored in the activity under stepName; otherwise
                // the note is shown and false is returned.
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

        } catch (JSONException e) {
            e.printStackTrace();
            MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, getString(R.string.txt_bcyc)+"["+e.getMessage()+"]");
        }

        return result;
    }

    @Override
    public void dataInitialize(JSONObject initData) {
        JSONArray rmmArr = initData.optJSONArray("rmmArr");
        try {
            // Appends the MM value of each element; a non-object element throws JSONException,
            // which is rethrown as a RuntimeException.
            for (int i = 0; i < rmmArr.length(); i++) {
                JSONObject rmmData = rmmArr.getJSONObject(i);
                rmmList.add(rmmData.optString("MM"));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void loadStepData(JSONObject stepData) {
        etJymm.setText(stepData.optString("JYMM"));
        etJymmQr.setText(stepData.optString("JYMM"));
        // optInt gives 0 when SFTB is missing, so the box is unchecked and the second pair is
        // filled from ZJMM.
        int sftb = stepData.optInt("SFTB");
        if (sftb == 1) {
            // When SFTB is 1, ZJMM is not restored, because the saved value equals JYMM.
            cbMmtb.setChecked(true);
        } else {
            cbMmtb.setChecked(false);
            etZjmm.setText(stepData.optString("ZJMM"));
            etZjmmQr.setText(stepData.optString("ZJMM"));
        }
    }

}
