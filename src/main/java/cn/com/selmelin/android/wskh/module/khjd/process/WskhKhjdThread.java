/*
 * Does the background work behind CgzdActivity: a status query, loading the custody-bank step
 * data, submitting a new custody-bank choice with one certificate signature per bank, and calling
 * renewShagzh. Each method calls the data classes in sequence and reports back only through
 * uiHandler, either by posting a Runnable or by sending a SHOW_TIP message. A posted Runnable
 * calls a listener, shows a dialog or changes a view. CgzdActivity starts loadCgzdStep and
 * saveCgzd by passing the method name and its arguments to execute.
 */
package cn.com.selmelin.android.wskh.module.khjd.process;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.RandomUtils;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.module.khjd.data.WskhKhjdData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCertData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCgyhData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.khlc.om.Cgyh;
import cn.com.selmelin.android.zhwskh.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户进度相关处理
 * 
 */
public class WskhKhjdThread extends InterruptThread {

	public WskhKhjdThread(Context context) {
		super(context);
	}

	/**
	 * 查询开户进度
	 * 
	 * @param sjh
	 * @param listener
	 */
	public void getKhxx(String sjh, final OnEditViewListener<JSONObject> listener) {
		updateProgress("查询开户进度...");

		// This calls the status query getKhztxx, not getKhxx. A listener, if given, receives the
		// raw reply, including a failure object whose success is false.
		final JSONObject result = WskhKhjdData.getKhztxx(sjh);
		if (listener != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.editView(WskhKhjdThread.this, result);
				}
			});
		}

	}

	public void loadCgzdStep(final OnEditViewListener<JSONObject> listener) {
		final JSONObject result = WskhStepData.loadStep("cgzd", "99999999999");
		// Only a successful reply reaches the listener. On failure nothing is posted and no tip is
		// sent, so the caller gets no callback.
		if (result.optBoolean("success")) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.editView(WskhKhjdThread.this, result);
				}
			});
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void saveCgzd(String bdid, LinearLayout llCgyh, AndroidSecurity cfa,
			String SN, String DN, String gtkhh, String zjzh, String sj) {
		try {
			JSONObject formJson = new JSONObject();
			JSONArray cgyhArr = new JSONArray();
			JSONArray cgxyArr = new JSONArray();
			// If no bank is selected, a tip is sent and the method stops before any signing or
			// request.
			if (llCgyh.getChildCount() == 0) {
				MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP,
						context.getString(R.string.txt_cgyh_tip));
				return;
			}
			int len = llCgyh.getChildCount();
			// Both arrays gain one entry per selected bank, in the same order, so CGYHSTR and
			// CGXYSTR line up by index; two banks give two entries in each.
			for (int i = 0; i < len; i++) {
				Cgyh cgyh = (Cgyh) llCgyh.getChildAt(i).getTag();
				JSONObject cgyhJsonObj = WskhCgyhData.getFormJson(cgyh);
				cgyhArr.put(cgyhJsonObj);

				JSONObject cgxy = new JSONObject();
				cgxy.put("HTXY", cgyh.tvCgxy.getTag());
				cgxy.put("XYBH", new SimpleDateFormat("yyyyMMdd")
						.format(new Date())
						+ RandomUtils.getRandom(10000));// 创建协议编号
				// QMLSH starts empty and is replaced by the record id only when detachedSign
				// succeeds. If signing fails, a tip is sent, but the agreement is still added with
				// an empty QMLSH and the loop goes on.
				String qmlsh = "";
				cgxy.put("QMLSH", qmlsh);
				String value = "我已阅读" + cgyh.YHMC + "的三方存管协议";
				String sign;
				try {
					sign = WskhCertData.signMessage(cfa, SN, value, uiHandler,
							context);
				} catch (WskhCertData.CertFailException e) {
					// A certificate failure abandons the whole save. Nothing is submitted for any
					// bank, and no tip is sent from here.
					e.printStackTrace();
					return;
				}
				JSONObject result = WskhZssqData.detachedSign(SN, DN, value,
						sign);
				if (result.optBoolean("success")) {
					qmlsh = result.optString("recordid");
					LogUtils.d("证书签名流水" + qmlsh);
					cgxy.put("QMLSH", qmlsh);
				} else {
					MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, result.optString("note"));
				}
				cgxyArr.put(cgxy);
			}
			formJson.put("CGYHSTR", cgyhArr);
			formJson.put("CGXYSTR", cgxyArr);
			formJson.put("BDID", bdid);
			LogUtils.d(formJson.toString());

			JSONObject jo = WskhKhjdData.renewCgyhzd(formJson, gtkhh, zjzh, sj);
			if (jo.optBoolean("success")) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						AlertDialogv2.Builder builder = new AlertDialogv2.Builder(
								context);
						builder.setMessage(
								context.getString(R.string.txt_sfcgzdcg))
								.setPositiveButton(R.string.txt_zzkhsq_s,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// The cast needs the thread's context to be an
												// Activity, which holds when CgzdActivity creates
												// the thread.
												AnimationsUtil
														.finishAnimActivity((Activity) context);
											}
										}).create().show();
					}
				});

			} else {
				MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, jo.optString("note"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The tip shows the save-error text followed by the JSON error message in square
			// brackets.
			MsgBuilder.sendMsg(
					uiHandler,
					MsgBuilder.SHOW_TIP,
					context.getString(R.string.txt_bcyc) + "["
							+ e.getMessage() + "]");
		}
	}

	public void saveShagzh(final Button btn, String khh, String gdh) {
		JSONObject result = WskhKhjdData.renewShagzh(khh, gdh);
		// The server's note is shown whether or not the call succeeds. Only on success is the
		// button hidden, and that change is posted through uiHandler like the other view changes
		// here.
		if (result.optBoolean("success")) {
			MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, result.optString("note"));
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					btn.setVisibility(View.GONE);
				}
			});

		} else {
			MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, result.optString("note"));
		}

	}

}
