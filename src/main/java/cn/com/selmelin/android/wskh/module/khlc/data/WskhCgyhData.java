/*
 * Builds one input row per bank (Cgyh) and reads it back. addCgyhView inflates the row, stores its
 * fields on the Cgyh object and appends the row to llCgyh. setData restores saved values by
 * matching YHDM. checkCgyh and getFormJson then read those stored views, so addCgyhView must have
 * run for that Cgyh first. Field visibility, set from CGZDFS and MMSR, decides both what is
 * checked and which keys go into the JSON.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.dataprocess.util.ErrorTipUtil;
import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.wskh.module.khlc.om.Cgyh;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhCgyhThread;
import cn.com.selmelin.android.zhwskh.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存管银行相关
 */
public class WskhCgyhData {
	/**
	 * 添加银行展示界面
	 */
	public static void addCgyhView(final Context context, final Cgyh cgyh,final LinearLayout llCgyh) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.wskh_khlc_cgyh_item, null);
		ImageView ivYhmc = (ImageView)view.findViewById(R.id.yhmc);
		cgyh.etYhzh = (EditText) view.findViewById(R.id.et_yhzh);
		cgyh.etYhmm = (EditText) view.findViewById(R.id.et_yhmm);
		cgyh.tvCgxy = (CheckBox)view.findViewById(R.id.sfcgxy);
		cgyh.tvCgxyTxt = (TextView)view.findViewById(R.id.sfcgxytxt);
		cgyh.tvKhts = (TextView)view.findViewById(R.id.khts);
		Button btnSc = (Button)view.findViewById(R.id.cgyh_btn);
		View vYhzh = view.findViewById(R.id.yhzh); 
		
		if(cgyh.YHDM.equals("GSYH")) {
			// The icon is found by building a resource name from lowercased YHDM; GSYH gives
			// icon_gsyh_small, and an id of 0 (no such drawable) leaves the image as is.
			int id = context.getResources().getIdentifier("icon_"+cgyh.YHDM.toLowerCase()+"_small", "drawable", context.getPackageName());
			if(id != 0) {
				ivYhmc.setImageResource(id);
			}
		} else {
			int id = context.getResources().getIdentifier("icon_"+cgyh.YHDM.toLowerCase(), "drawable", context.getPackageName());
			if(id != 0) {
				ivYhmc.setImageResource(id);
			}
		}
		if(cgyh.DHYH) cgyh.etYhmm.setHint(R.string.txt_dhyhmm);
		
		// The account area shows only when CGZDFS contains "1"; in that case the password field
		// follows whether MMSR contains "1".
		if(cgyh.CGZDFS.indexOf("1") >= 0) {
			vYhzh.setVisibility(View.VISIBLE);
			if(cgyh.MMSR.indexOf("1") < 0) {
				cgyh.etYhmm.setVisibility(View.GONE);
			} else {
				cgyh.etYhmm.setVisibility(View.VISIBLE);
			}
		} else {
			vYhzh.setVisibility(View.GONE);
		}
		
		// The agreement checkbox carries XYID as its tag.
		cgyh.tvCgxy.setTag(cgyh.XYID);
		
		btnSc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing a row reveals the bank list again and clears every row in llCgyh, not
				// just this one.
				cgyh.llCgyhArea.setVisibility(View.VISIBLE);
				cgyh.tvCgyhMore.setVisibility(View.VISIBLE);
				llCgyh.removeAllViews();
			}
		});
		
		cgyh.tvCgxyTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WskhCgyhThread wt = new WskhCgyhThread(context);
				wt.setShowProgress(true);
				wt.setCancelable(false);
				// Tapping the agreement text starts a blocking, non-cancelable "loadCgxy" task
				// with the bank code, checkbox and Cgyh.
				wt.execute("loadCgxy", new Object[]{cgyh.YHDM, cgyh.tvCgxy, cgyh});
			}
		});
		
		if(TextUtils.isEmpty(cgyh.KHTS)) cgyh.tvKhts.setVisibility(View.GONE);
		else {
			cgyh.tvKhts.setText("友情提醒:" + cgyh.KHTS);
		}
		
		view.setTag(cgyh);
		// Appended last; margins are set only after addView, because the row was inflated with no
		// parent and gets its LinearLayout params from llCgyh.
		llCgyh.addView(view, llCgyh.getChildCount());
		((LinearLayout.LayoutParams) view.getLayoutParams()).setMargins(5, 25, 5, 5);
	}
	
	/**
	 * 数据回显
	 */
	public static void setData(JSONObject cgyhObj,List<Cgyh> cgyhList,Context context,LinearLayout llCgyh) {
		String yhdm = cgyhObj.optString("YHDM");
		// Each Cgyh whose YHDM matches the saved one gets a row, its list item highlighted, its
		// account filled and its agreement checked.
		for (Cgyh cgyh : cgyhList) {
			if(cgyh.YHDM.equals(yhdm)) {
				addCgyhView(context,cgyh, llCgyh);
				// The list item is looked up by using this Cgyh object as the tag.
				View cgyhAreaItem = cgyh.llCgyhArea.findViewWithTag(cgyh);
				if(cgyhAreaItem != null) {
					cgyhAreaItem.setBackgroundResource(R.drawable.red_cor_bg);
				}
				cgyh.etYhzh.setText(cgyhObj.optString("YHZH"));
				cgyh.tvCgxy.setChecked(true);
			}
		}
	}
	
	/**
	 * 校验存管银行
	 */
	public static ValidationResult checkCgyh(Context context, Cgyh cgyh) {
		ValidationResult vr = new ValidationResult();
		
		// An unchecked agreement adds a failure and also posts a tip, which needs context to be an
		// Activity.
		if(!cgyh.tvCgxy.isChecked()) {
			vr.merge(new ValidationResult(false, "请认真阅读并勾选三方存管协议"));
			MsgBuilder.sendMsg((Activity)context, MsgBuilder.SHOW_TIP, "请认真阅读并勾选存管协议");
		}
		
		// isShown is false when the field or any ancestor is hidden, so hidden fields pass and
		// have their error cleared.
		if(cgyh.etYhzh.isShown() && TextUtils.isEmpty(cgyh.etYhzh.getText())) {
			vr.merge(new ValidationResult(false,(cgyh.YHMC +"银行账户不能为空")));
			ErrorTipUtil.setError(cgyh.etYhzh, "银行账户不能为空");
		} else {
			cgyh.etYhzh.setError(null);
		}
		
		if(cgyh.etYhmm.isShown() && TextUtils.isEmpty(cgyh.etYhmm.getText())) {
			vr.merge(new ValidationResult(false,(cgyh.YHMC +"银行账户密码不能为空")));
			ErrorTipUtil.setError(cgyh.etYhmm, "银行账户密码不能为空");
		} else if(cgyh.etYhmm.isShown() && !cgyh.etYhmm.getText().toString().matches("^\\d{6}$")) {
			vr.merge(new ValidationResult(false,(cgyh.YHMC + "银行账户密码必须为6位数字")));
			ErrorTipUtil.setError(cgyh.etYhmm, "银行账户密码必须为6位数字");
		} else {
			cgyh.etYhmm.setError(null);
		}
		
		return vr;
	}
	
	/**
	 * 获取存管银行数据JSON
	 */
	public static JSONObject getFormJson(Cgyh cgyh) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("YHDM", cgyh.YHDM);
			// A visible account field means ZDFS "1" with YHZH; otherwise ZDFS "2" with no YHZH
			// key.
			if(cgyh.etYhzh.isShown()) {
				jo.put("YHZH", cgyh.etYhzh.getText().toString());
				jo.put("ZDFS", "1");
				jo.put("ZDFSMC", "直接指定");
			} else {
				jo.put("ZDFS", "2");
				jo.put("ZDFSMC", "预指定");
			}
			if(cgyh.etYhmm.isShown()) {
				jo.put("YHMM", cgyh.etYhmm.getText().toString());
			}
			jo.put("YHMC", cgyh.YHMC);
			jo.put("BZ", cgyh.BZ);
			jo.put("ZZHBZ", "1");
		} catch (JSONException e) {
			// JSONException becomes unchecked.
			throw new RuntimeException(e);
		}
		return jo;
	}
	
	/**
	 * 加载三方存管协议
	 */
	public static JSONObject loadCgxy(String yhdm) {
		RequestParams params = new RequestParams();
		JsonHttpResponse response = EasyHttpEngine.get("/wskh/mobile/query/queryCgxy?yhdm=" + yhdm, params, true);
		JSONObject jo;
		try {
			jo = response.getJsonObject();
			// A response without success true has the cached entry for this URL cleared, so a
			// later call fetches it again.
			if(!jo.optBoolean("success")) EasyHttpEngine.clearCache("/wskh/mobile/query/queryCgxy?yhdm=" + yhdm);
		} catch (Exception e) {
			// Any exception becomes success false with the message as note, so callers get an
			// object either way.
			jo = new JSONObject();
			try {
				jo.put("success",false);
				jo.put("note",e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jo;
	}
}
