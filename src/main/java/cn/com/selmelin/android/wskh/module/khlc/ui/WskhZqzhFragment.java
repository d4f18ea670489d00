/*
 * Runs the account and agreement confirmation step: the user ticks the Shanghai and Shenzhen
 * A-share and fund account boxes and opens each listed agreement before the step is saved.
 * dataInitialize must run first, because it builds the agreement rows, htxyArr and tvHtxys, which
 * dataSave and loadStepData then read. Opening an agreement row shows its HTML text in a dialog,
 * and cbHtxy is ticked once every row has been opened. The fund boxes show or hide the agreement
 * row whose XYLX is 7, and dataSave leaves that agreement out while it is hidden. dataSave encodes
 * the choices, signs a text built from the agreement titles with the certificate, and stores the
 * form on the activity once the server save succeeds.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.RandomUtils;
import cn.com.selmelin.android.widget.dialog.CustomDialog;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCertData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.zhwskh.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证券账户及协议确认
 */
public class WskhZqzhFragment extends WskhBaseFragment {
	@InjectView(R.id.htxy)
	CheckBox cbHtxy;
	@InjectView(R.id.shagzh)
	CheckBox cbShagzh;
	@InjectView(R.id.shjjzh)
	CheckBox cbShjjzh;
	@InjectView(R.id.szagzh)
	CheckBox cbSzagzh;
	@InjectView(R.id.szjjzh)
	CheckBox cbSzjjzh;
	@InjectView(R.id.htxy_area)
	LinearLayout llHtxy;
	AndroidSecurity androidSecurity;
	String smlsh = "";
	/**
	 * Raw agreement list from the "KhxyArr" key of the init data; stays null when that key is
	 * missing.
	 */
	JSONArray khxyArr = null;
	/**
	 * One entry per agreement, in khxyArr order, holding HTXY (the agreement ID), a generated XYBH
	 * and an empty QMLSH that dataSave fills in.
	 */
	JSONArray htxyArr;
	/**
	 * Parallel to khxyArr; a row counts as opened once its R.id.readKey tag is non-null.
	 */
	TextView[] tvHtxys;
	/**
	 * Cleared while loadStepData restores the A-share boxes so that unchecking them then shows no
	 * warning tip.
	 */
	boolean enableCheckTip = true;
	/**
	 * Mirrors whether the XYLX 7 row is visible; dataSave drops that agreement while this is
	 * false.
	 */
	boolean hasJjxy = false;
	/**
	 * The last agreement row with XYLX 7, tagged with its integer ID; null when there is none.
	 */
	TextView jjxyTv = null;
	String textTip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.wskh_khlc_zqzh_fragment, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initFirstStep();

		androidSecurity = AndroidSecurity.getInstance(mActivity);

		cbShagzh.setOnCheckedChangeListener(checkedChanged);
		cbSzagzh.setOnCheckedChangeListener(checkedChanged);
		cbShjjzh.setOnCheckedChangeListener(hhzhCheckChanged);
		cbSzjjzh.setOnCheckedChangeListener(hhzhCheckChanged);
	}

	private CompoundButton.OnCheckedChangeListener checkedChanged = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Warns only when a box is unchecked by the user, not when it is checked or restored.
			if (!isChecked && enableCheckTip) {
				if (buttonView.getId() == R.id.shagzh) {
					MsgBuilder
							.sendMsg(mActivity, MsgBuilder.SHOW_TIP,
									"\u53d6\u6d88\u201c\u4e0a\u6d77A\u80a1\u201d\u540e\uff0c\u5c06\u65e0\u6cd5\u53c2\u4e0e\u4e0a\u4ea4\u6240\u80a1\u7968\u3001\u57fa\u91d1\u7b49\u4ea4\u6613\uff0c\u8bf7\u60a8\u614e\u91cd\u9009\u62e9");
				} else if (buttonView.getId() == R.id.szagzh) {
					MsgBuilder
							.sendMsg(mActivity, MsgBuilder.SHOW_TIP,
									"\u53d6\u6d88\u201c\u6df1\u5733A\u80a1\u201d\u540e\uff0c\u5c06\u65e0\u6cd5\u53c2\u4e0e\u6df1\u4ea4\u6240\u80a1\u7968\u3001\u57fa\u91d1\u7b49\u4ea4\u6613\uff0c\u8bf7\u60a8\u614e\u91cd\u9009\u62e9");
				}
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener hhzhCheckChanged = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Reads both fund boxes directly rather than isChecked, so the call with a null button
			// at the end of dataInitialize also works.
			if (cbShjjzh.isChecked() || cbSzjjzh.isChecked()) {
				if(jjxyTv != null){
					hasJjxy = true;
					jjxyTv.setVisibility(View.VISIBLE);
				}
			} else {
				if(jjxyTv != null){
					hasJjxy = false;
					jjxyTv.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public boolean validation() {
		if (!cbHtxy.isChecked()) {
			MsgBuilder.sendMsg(mActivity, MsgBuilder.SHOW_TIP, getString(R.string.txt_ydfxjss_tip));
			return false;
		} else if (!cbShagzh.isChecked() && !cbShjjzh.isChecked()
				&& !cbSzagzh.isChecked() && !cbSzjjzh.isChecked()) {

			MsgBuilder.sendMsg(mActivity, MsgBuilder.SHOW_TIP, getString(R.string.txt_zqzhzsxzye_tip));

			return false;
		}
		return true;
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {

		try {
			JSONObject formJson = new JSONObject();
			// Both A-share boxes give "3", Shanghai only "1", Shenzhen only "2", neither keeps
			// "0"; loadStepData decodes the same values.
			String iby1 = "0";
			String SQJJZH = "";

			if (cbShagzh.isChecked() && cbSzagzh.isChecked()) {
				iby1 = "3";
			} else if (cbShagzh.isChecked()) {
				iby1 = "1";
			} else if (cbSzagzh.isChecked()) {
				iby1 = "2";
			}

			// 申请基金账户
			if (cbShjjzh.isChecked()) {
				SQJJZH += "499;";
			}
			if (cbSzjjzh.isChecked()) {
				SQJJZH += "498;";
			}
			// Drops the trailing separator, so both fund boxes give "499;498;" and then "499;498",
			// and no fund box leaves an empty string.
			if (SQJJZH.length() > 0) {
				SQJJZH = SQJJZH.substring(0, SQJJZH.length() - 1);
			}

			JSONArray htxyTempArray = new JSONArray();

			// The tag holds the agreement ID as an Integer, and optInt parses the HTXY string, so
			// the hidden fund agreement is matched by ID and skipped.
			for (int i = 0; i < htxyArr.length(); i++) {
				JSONObject khxyJo = htxyArr.getJSONObject(i);
				if(!hasJjxy && jjxyTv != null && ((Integer)jjxyTv.getTag()) == khxyJo.optInt("HTXY")){
					continue;
				}
				htxyTempArray.put(khxyJo);
			}

			// 存在需签署的协议时进行证书签名
			if (htxyTempArray.length() > 0) {
				String tip = "";
				try {
					// The text to sign joins, for each agreement, its title, ID and version in the
					// form title(ID=..,version=..); each part ends with a semicolon.
					for (int i = 0; i < khxyArr.length(); i++) {
						JSONObject khxyJo = khxyArr.getJSONObject(i);
						tip += khxyJo.optString("XYBT") + "(ID="
								+ khxyJo.optString("ID") + ",\u7248\u672c\u53f7="
								+ khxyJo.optString("XYBB") + ");";
					}
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				LogUtils.d("签名原文:" + tip);
				String sign = null;
				try {
					// Cut to 100 characters before signing, and the same cut text goes to
					// detachedSign, so the signature and its original text match.
					if (tip.length() > 100) {
						tip = tip.substring(0, 100);
					}
					sign = WskhCertData.signMessage(androidSecurity,
							mActivity.khlcData.SN, tip, uiHandler, mActivity);
				} catch (WskhCertData.CertFailException e) {
					e.printStackTrace();
					// A certificate failure ends the save without a tip from this method.
					return false;
				}
				JSONObject result = WskhZssqData.detachedSign(
						mActivity.khlcData.SN, mActivity.khlcData.DN,
						tip, sign);
				if (!result.optBoolean("success")) {
					MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP,
							result.optString("note"));
					return false;
				}
				String qmlsh = result.optString("recordid");
				LogUtils.d("证书签名流水" + qmlsh);

				// Every included agreement gets the same signature record id; the objects are the
				// ones held in htxyArr, so those entries change too.
				for (int i = 0; i < htxyTempArray.length(); i++) {
					JSONObject jo = htxyTempArray.getJSONObject(i);
					jo.put("QMLSH", qmlsh);
				}
			}

			formJson.put("SQJJZH", SQJJZH);
			formJson.put("IBY1", iby1);
			formJson.put("XYSTR", htxyTempArray);

			JSONObject jo = WskhStepData.saveStepData(stepName, formJson,
					mActivity.khlcData.sjh);

			// On success the form is stored under stepName so later steps and loadStepData can
			// read it back.
			if (jo.optBoolean("success")) {
				JSONObject resultJo = new JSONObject();
				resultJo.put(stepName, formJson);
				mActivity.setStepData(resultJo);
				return true;
			} else {
				MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, jo.optString("note"));
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error becomes a save-failure tip with the exception message in brackets.
			MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, getString(R.string.txt_bcyc) + "[" + e.getMessage() + "]");

			return false;
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void dataInitialize(JSONObject initData) {
		khxyArr = initData.optJSONArray("KhxyArr");
		// Without an agreement list, htxyArr and tvHtxys stay null and no rows are built.
		if (khxyArr == null) {
			return;
		}
		htxyArr = new JSONArray();

		tvHtxys = new TextView[khxyArr.length()];
		for (int i = 0; i < khxyArr.length(); i++) {
			try {
				final JSONObject khxyJo = khxyArr.getJSONObject(i);
				
				JSONObject jo = new JSONObject();
				jo.put("HTXY", khxyJo.optString("ID"));
				// The agreement number is the current date as yyyyMMdd followed by a random value
				// from RandomUtils.getRandom(10000).
				jo.put("XYBH", new SimpleDateFormat("yyyyMMdd").format(new Date()) + RandomUtils.getRandom(10000));
				jo.put("QMLSH", "");

				// 协议列表
				final TextView tvHtxy = (TextView) LayoutInflater.from(
						mActivity).inflate(R.layout.htxy_item, null);
				
				tvHtxy.setText(Html.fromHtml(khxyJo.optString("XYBT")));
				// Appended after the existing children, so the rows keep the order of khxyArr.
				llHtxy.addView(tvHtxy, llHtxy.getChildCount());
				
				if(khxyJo.optInt("XYLX", 0) == 7){
					jjxyTv = tvHtxy;
					jjxyTv.setTag(khxyJo.getInt("ID"));
				}
				
				tvHtxy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomDialog customDialog = new CustomDialog(
								mActivity, R.layout.html_layout,
								new CustomDialog.DialogCreateListener() {
									@Override
									public void onCreate(LinearLayout contentRootView) {
										WebView webView = (WebView) contentRootView
												.findViewById(R.id.html_view);
										webView.loadDataWithBaseURL(null,
												khxyJo.optString("XYNR"),
												"text/html", "UTF-8", null);
										webView.getSettings().setBuiltInZoomControls(true);
										webView.getSettings().setSupportZoom(true);
									}
								});

						customDialog.setSizePercent(1f, 0.8f);
						customDialog.setTitleText(khxyJo.optString("XYBT"));
						customDialog.setTitleIcon(R.drawable.text_icon);
						customDialog
								.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialog) {
										// Marks this row as opened, then counts rows not yet
										// opened; at zero cbHtxy is ticked, and this listener
										// never unticks it.
										tvHtxy.setTag(R.id.readKey, true);
										int num = 0;
										for(int i = 0; i < tvHtxys.length; i++){
											if(tvHtxys[i].getTag(R.id.readKey) == null){
												num++;
											}
										}
										if(num == 0){
											cbHtxy.setChecked(true);
										}
									}
								});
						customDialog.show();
					}
				});

				htxyArr.put(jo);
				tvHtxys[i] = tvHtxy;
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}

		}
		// Sets the starting visibility and hasJjxy of the fund agreement row from the current fund
		// boxes.
		hhzhCheckChanged.onCheckedChanged(null, false);
	}

	@Override
	public void loadStepData(JSONObject stepData) {

		// A missing IBY1 reads as 0 and leaves both A-share boxes as they are.
		final int iby1 = stepData.optInt("IBY1");
		enableCheckTip = false;
		if(iby1 == 3){
			cbShagzh.setChecked(true);
			cbSzagzh.setChecked(true);
		}else if(iby1 == 2){
			cbSzagzh.setChecked(true);
			cbShagzh.setChecked(false);
		}else if(iby1 == 1){
			cbShagzh.setChecked(true);
			cbSzagzh.setChecked(false);
		}
		enableCheckTip = true;
		
		String SQJJZH = stepData.optString("SQJJZH");
		
		// A substring test for the fund codes that dataSave wrote into SQJJZH.
		if (SQJJZH.indexOf("499") >= 0) {
			cbShjjzh.setChecked(true);
		} else {
			cbShjjzh.setChecked(false);
		}
		
		if (SQJJZH.indexOf("498") >= 0) {
			cbSzjjzh.setChecked(true);
		} else {
			cbSzjjzh.setChecked(false);
		}

		// A saved XYSTR array means the agreements were accepted, and every row is then marked as
		// opened so cbHtxy need not be earned again.
		cbHtxy.setChecked(stepData.optJSONArray("XYSTR") != null);
		for (int i = 0; i < tvHtxys.length; i++) {
			tvHtxys[i].setTag(R.id.readKey, true);
		}
	}
}
