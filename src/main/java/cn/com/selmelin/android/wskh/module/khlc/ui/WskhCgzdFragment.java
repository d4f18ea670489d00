/*
 * Lets the user pick one depository bank from a grid of bank buttons, then signs and submits that
 * choice as one step of the account-opening flow. dataInitialize lays the banks out two per row in
 * llCgyhArea and collapses the later rows behind tvCgyhMore. A tap on a bank goes through
 * cgyhClickListener, sometimes through a confirmation dialog, and then to setCgyh, which puts that
 * bank's form view into llCgyh. validation and dataSave read the Cgyh objects stored as tags on
 * llCgyh's children, so the current selection lives only in that container.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.RandomUtils;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCertData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCgyhData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.khlc.om.Cgyh;
import cn.com.selmelin.android.zhwskh.R;

import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskhCgzdFragment extends WskhBaseFragment {
    @InjectView(R.id.cgyh_btn)
    Button btnCgyh;
    /**
     * Holds the form view of the chosen bank. setCgyh clears it before adding, so it holds at most
     * one child after a tap, and each child's tag is the Cgyh that validation and dataSave read.
     */
    @InjectView(R.id.cgyh)
    LinearLayout llCgyh;
    /**
     * Grid of bank rows built by dataInitialize, with tvCgyhMore inserted among them as a direct
     * TextView child.
     */
    @InjectView(R.id.cgyh_area)
    LinearLayout llCgyhArea;

    /**
     * The link's text also serves as its state: txt_qtyh means the extra rows are hidden, and
     * txt_sqqtyh means they are shown.
     */
    @InjectView(R.id.cgyh_more)
    TextView tvCgyhMore;

    /**
     * Used in two ways: as the bank index after whose row the toggle link is inserted, and as the
     * child index in llCgyhArea from which children are collapsed or expanded.
     */
    int showLine = 4;//存管银行默认显示几行
    AndroidSecurity androidSecurity;
    /**
     * Filled by dataInitialize and passed to WskhCgyhData.setData by loadStepData, so it must be
     * parsed before saved data is restored.
     */
    List<Cgyh> cgyhs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wskh_khlc_cgzd_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFirstStep();
        // dataSave needs this instance for certificate signing.
        androidSecurity = AndroidSecurity.getInstance(mActivity);
    }

    @Override
    public boolean validation() {
        ValidationResult vr = new ValidationResult();
        //1. 存管银行是否已选
        if (llCgyh.getChildCount() == 0) {
            vr.merge(new ValidationResult(false, getString(R.string.txt_cgyh_tip)));
        }
        // Only the empty-selection tip is sent here. The per-bank checks below merge their results
        // without sending a tip from this method.
        if (!vr.success) {
            MsgBuilder.sendMsg(mActivity, MsgBuilder.SHOW_TIP, vr.note);
        }

        //2. 所选存管银行的数据完整性
        int len = llCgyh.getChildCount();
        // Each selected bank is checked and merged, so one failing bank fails the whole step. With
        // nothing selected the loop does no work and the earlier failure stands.
        for (int i = 0; i < len; i++) {
            Cgyh cgyh = (Cgyh) llCgyh.getChildAt(i).getTag();
            vr.merge(WskhCgyhData.checkCgyh(mActivity, cgyh));
        }

        return vr.success;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
        try {
            JSONObject formJson = new JSONObject();
            JSONArray cgyhArr = new JSONArray();
            JSONArray cgxyArr = new JSONArray();

            // One bank record and one signing record are built for each selected bank and kept at
            // the same index in CGYHSTR and CGXYSTR.
            int len = llCgyh.getChildCount();
            for (int i = 0; i < len; i++) {
                //存管银行数据
                Cgyh cgyh = (Cgyh) llCgyh.getChildAt(i).getTag();
                JSONObject cgyhJsonObj = WskhCgyhData.getFormJson(cgyh);
                cgyhArr.put(cgyhJsonObj);

                //签名数据
                JSONObject cgxy = new JSONObject();
                // HTXY takes the tag of the bank's agreement view.
                cgxy.put("HTXY", cgyh.tvCgxy.getTag());
                // The protocol number is today's date formatted as yyyyMMdd, with the value from
                // RandomUtils.getRandom(10000) appended directly.
                cgxy.put("XYBH", new SimpleDateFormat("yyyyMMdd").format(new Date()) + RandomUtils.getRandom(10000));//协议编号
                //签名流水号
                String qmlsh = "";
                // QMLSH is written empty first and overwritten below once the signing call returns
                // a record id.
                cgxy.put("QMLSH", qmlsh);

                // The signed text is a fixed consent sentence that includes the bank name.
                String value = "我已阅读" + cgyh.YHMC + "的三方存管协议";
                String sign = null;
                try {
                    // Signs with the certificate identified by the applicant's SN. A certificate
                    // failure makes the method return false before any step data is posted.
                    sign = WskhCertData.signMessage(androidSecurity, mActivity.khlcData.SN, value, uiHandler, mActivity);
                } catch (WskhCertData.CertFailException e) {
                    e.printStackTrace();
                    return false;
                }
                // The detached signature is sent with SN, DN and the plain text. The reply must
                // carry success=true, or its note is shown and the save stops.
                JSONObject result = WskhZssqData.detachedSign(mActivity.khlcData.SN, mActivity.khlcData.DN, value, sign);
                if (!result.optBoolean("success")) {
                    MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, result.optString("note"));
                    return false;
                }
                qmlsh = result.optString("recordid");
                LogUtils.d("证书签名流水" + qmlsh);
                cgxy.put("QMLSH", qmlsh);

                cgxyArr.put(cgxy);
            }

            formJson.put("CGYHSTR", cgyhArr);
            formJson.put("CGXYSTR", cgxyArr);

            // Posted under this step's name and the applicant's sjh; the method returns true only
            // on a success reply.
            JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);//提交到服务端
            if (jo.optBoolean("success")) {//成功，缓存数据

                // On success the same form object is cached through setStepData, keyed by
                // stepName.
                JSONObject bzhcJson = new JSONObject();
                bzhcJson.put(stepName, formJson);
                mActivity.setStepData(bzhcJson);
                return true;
            } else {
                MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, jo.optString("note"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON building errors are reported with the exception message appended, and the
            // method falls through to return false.
            MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, getString(R.string.txt_bcyc) + "[" + e.getMessage() + "]");
        }

        return false;
    }

    @Override
    public void dataInitialize(JSONObject initData) {
        JSONArray cgyhArr = initData.optJSONArray("cgyhArr");//初始化银行列表数据
        String dhyhParams = initData.optString("dhyhParams");//多户银行数据

        llCgyhArea.removeAllViews();
        // Gson reads only the fields marked @Expose when mapping cgyhArr into Cgyh objects.
        cgyhs = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(cgyhArr.toString(), Cgyh._type);
        LinearLayout lineLayout;
        // Banks are placed two per row, so i advances by 2 and each row holds banks i and i+1. For
        // example, 5 banks give rows (0,1), (2,3) and (4), and the last row's second cell is set
        // invisible, so it keeps its space.
        for (int i = 0; i < cgyhs.size(); i += 2) {
            lineLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.cgyh_select_item, null);
            Cgyh cgyhFirst = cgyhs.get(i);
            cgyhFirst.llCgyhArea = llCgyhArea;
            cgyhFirst.tvCgyhMore = tvCgyhMore;
            // DHYH is set when the bank code occurs anywhere in dhyhParams. This is a plain
            // substring test, not a lookup in a parsed list.
            if (dhyhParams.indexOf(cgyhFirst.YHDM) >= 0) cgyhFirst.DHYH = true;
            lineLayout.getChildAt(0).setTag(cgyhFirst);
            lineLayout.getChildAt(0).setOnClickListener(cgyhClickListener);
            //银行图标
            int id = getResources().getIdentifier("icon_" + cgyhFirst.getCode().toLowerCase(), "drawable", mActivity.getPackageName());
            if (id != 0) ((ImageButton) lineLayout.getChildAt(0)).setImageResource(id);

            if (i < cgyhs.size() - 1) {
                Cgyh cgyhSecond = cgyhs.get(i + 1);
                cgyhSecond.llCgyhArea = llCgyhArea;
                cgyhSecond.tvCgyhMore = tvCgyhMore;
                if (dhyhParams.indexOf(cgyhSecond.YHDM) >= 0) cgyhSecond.DHYH = true;
                lineLayout.getChildAt(1).setTag(cgyhSecond);
                lineLayout.getChildAt(1).setOnClickListener(cgyhClickListener);
                //银行图标
                Log.i("===>>", "icon_" + cgyhSecond.getCode().toLowerCase());
                id = getResources().getIdentifier("icon_" + cgyhSecond.getCode().toLowerCase(), "drawable", mActivity.getPackageName());
                if (id != 0) ((ImageButton) lineLayout.getChildAt(1)).setImageResource(id);
            } else {
                //将第二个imageButton隐藏
                lineLayout.getChildAt(1).setVisibility(View.INVISIBLE);
            }
            //把行添加到全局线型中
            Log.i("====>>>", llCgyhArea.getChildCount() + "");
            llCgyhArea.addView(lineLayout, llCgyhArea.getChildCount());


            //增加其他银行按钮
            if (i == showLine) {
                // The link is added right after the row that starts with bank index showLine. With
                // showLine 4 that is the third row, so the link becomes child 3. With 4 or fewer
                // banks, i never reaches 4 and the link is not added at all.
                llCgyhArea.addView(tvCgyhMore, llCgyhArea.getChildCount());
            }
        }
        // Setting the expanded text and then calling the listener switches the grid to collapsed.
        // With 10 banks, five rows plus the link make 6 children; since 6 > 4, children 4 and 5
        // (the fourth and fifth rows) are hidden and the text becomes txt_qtyh.
        tvCgyhMore.setText(getString(R.string.txt_sqqtyh));
        tvCgyhMore.setOnClickListener(cgyhQtyhListener);
        // Passing null works because the listener never reads its view argument.
        cgyhQtyhListener.onClick(null);
    }

    @Override
    public void loadStepData(JSONObject stepData) {
        //初始化数据，存管银行
        JSONArray cgyhArr = stepData.optJSONArray("CGYHSTR");
        // A missing or empty CGYHSTR leaves the selection empty. Otherwise the first saved record
        // is handed to WskhCgyhData.setData together with cgyhs and llCgyh.
        if (cgyhArr != null && cgyhArr.length() > 0) {
            try {
                JSONObject jo = cgyhArr.getJSONObject(0);
                WskhCgyhData.setData(jo, cgyhs, mActivity, llCgyh);
                //todo，其他银行未处理完毕
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private View.OnClickListener cgyhQtyhListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //行数超过showLine时，显示其他银行按钮
            if (llCgyhArea.getChildCount() > showLine) {
                // Text equal to txt_qtyh means the grid is collapsed, so this branch expands it;
                // the else branch collapses it. Both loops start at child index showLine.
                if (tvCgyhMore.getText().toString().equals(getString(R.string.txt_qtyh))) {//点击出来其他银行
                    int count = llCgyhArea.getChildCount();
                    for (int i = showLine; i < count; i++) {
                        llCgyhArea.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                    tvCgyhMore.setText(getString(R.string.txt_sqqtyh));
                } else {
                    int count = llCgyhArea.getChildCount();
                    for (int i = showLine; i < count; i++) {
                        llCgyhArea.getChildAt(i).setVisibility(View.GONE);
                    }
                    tvCgyhMore.setText(getString(R.string.txt_qtyh));
                }
            } else {
                // With showLine children or fewer there is nothing to collapse, so the link itself
                // is hidden.
                tvCgyhMore.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener cgyhClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // KHTS is an optional notice for the bank. When it is non-empty, the bank is selected
            // only through the dialog's positive button.
            String khts = ((Cgyh) v.getTag()).KHTS;
            if (TextUtils.isEmpty(khts)) {
                setCgyh(v);
            } else {
                AlertDialogv2.Builder builder = new AlertDialogv2.Builder(mActivity);
                builder.setMessage(khts).setPositiveButton(R.string.txt_zzkhsq_s, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setCgyh(v);
                    }
                }).create().show();
            }

        }
    };

    /**
     * Makes v the single selected bank. Every bank cell's background is reset, v gets the red one,
     * its form view replaces llCgyh's content, the grid collapses, and the page scrolls to the
     * form.
     */
    private void setCgyh(View v) {
        llCgyh.removeAllViews();
        for (int i = 0; i < llCgyhArea.getChildCount(); i++) {
            //如果不是textview
            if (!(llCgyhArea.getChildAt(i) instanceof TextView)) {
                // A cell may be a RelativeLayout wrapper or a LinearLayout holding two views. In
                // those cases the inner views are reset rather than the wrappers.
                if (((LinearLayout) llCgyhArea.getChildAt(i)).getChildAt(0) instanceof RelativeLayout) {
                    RelativeLayout wrapper = (RelativeLayout) ((LinearLayout) llCgyhArea.getChildAt(i)).getChildAt(0);
                    wrapper.getChildAt(0).setBackgroundResource(R.drawable.btn_cor_bg);
                } else {
                    ((LinearLayout) llCgyhArea.getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.btn_cor_bg);
                }

                if (((LinearLayout) llCgyhArea.getChildAt(i)).getChildAt(1) instanceof LinearLayout) {
                    LinearLayout wrapper = (LinearLayout) ((LinearLayout) llCgyhArea.getChildAt(i)).getChildAt(1);
                    wrapper.getChildAt(0).setBackgroundResource(R.drawable.btn_cor_bg);
                    wrapper.getChildAt(1).setBackgroundResource(R.drawable.btn_cor_bg);
                } else {
                    ((LinearLayout) llCgyhArea.getChildAt(i)).getChildAt(1).setBackgroundResource(R.drawable.btn_cor_bg);
                }
            }
        }
        // The highlight is applied after all the resets so they do not overwrite it.
        v.setBackgroundResource(R.drawable.red_cor_bg);


        WskhCgyhData.addCgyhView(mActivity, (Cgyh) v.getTag(), llCgyh);

        //将第四个以后的行隐藏
        int count = llCgyhArea.getChildCount();
        // The grid collapses after every choice, and the link text is set so the next tap expands
        // it.
        for (int i = showLine; i < count; i++) {
            llCgyhArea.getChildAt(i).setVisibility(View.GONE);
        }
        tvCgyhMore.setText(getString(R.string.txt_qtyh));

        //滚动至银行处
        mActivity.findViewById(R.id.scrollView).scrollTo(0, llCgyh.getTop());

    }
}
