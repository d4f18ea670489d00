/*
 * Static helpers for the securities account part of the form, one market at a time. Each market
 * code, passed as mc or MC, suffixes the keys "GDKH_" (open mode), "GDDJ_" (account number) and
 * "GDJYQX_" in a shared JSONObject. For editing, buildZqzh wires a radio group and an account
 * field, getZqzh copies the user's choice into the JSON, and checkZqzh validates it. For display,
 * buildReadZqkh locks the widgets and setKhxz fills them from the same keys. getZdzh turns a
 * server record list into the account list that buildZqzh takes.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import android.text.InputType;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.view.DictEditText;
import cn.com.selmelin.android.widget.dict.DataAdapter;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.SimpleDictData;
import cn.com.selmelin.android.zhwskh.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskhZqkhData {
	
	/**
	 * Only mode 9 (existing account) is checked: an empty number fails with zwmc plus a
	 * must-not-be-empty note, and a number not matching getReg(mc) fails. A market with no pattern
	 * accepts any non-empty number, and every other mode returns vr as constructed. Example: mc
	 * "HJ" accepts "F" plus nine digits but rejects "F12345".
	 */
	public static ValidationResult checkZqzh(JSONObject zqzhData, String mc, String zwmc){
		ValidationResult vr = new ValidationResult();
		// optInt yields 0 for a missing key and parses the string codes that getKhxz stores, so
		// "9" compares equal to 9.
		int GDKH = zqzhData.optInt("GDKH_" + mc); 
		String GDDJ = zqzhData.optString("GDDJ_" + mc); 
		if(GDKH == 9) {
			String reg = getReg(mc);
			if("".equals(GDDJ)){
				vr.success = false;
				vr.note = zwmc + "不能为空";
			} else if(reg!= null && !GDDJ.matches(reg)){
				vr.success = false;
				vr.note = zwmc + "股东账号不合法";
			}
		}
		return vr;
	}
	
	/**
	 * GDJYQX is always written as an empty string, and a JSONException is rethrown unchecked.
	 */
	public static void getZqzh(View view,String mc, JSONObject zqzhData){
		RadioGroup rgKhxz = (RadioGroup) view.findViewById(R.id.khxz);
		DictEditText etKhzh = (DictEditText) view.findViewById(R.id.khzh);
		try {
			zqzhData.put("GDKH_" + mc, getKhxz(rgKhxz, mc));
			zqzhData.put("GDDJ_" + mc, etKhzh.getText().toString());
			zqzhData.put("GDJYQX_" + mc, "");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * New account gives "2" for HJ, SJ and HB and "1" for other markets; with no button checked
	 * the result is "".
	 */
	private static String getKhxz(RadioGroup rgKhxz, String MC) {
		int id = rgKhxz.getCheckedRadioButtonId();
		String khfs = "";
		if(id == R.id.xk) {
			if(MC.equals("HJ") || MC.equals("SJ") || MC.equals("HB"))
				khfs = "2";
			else
				khfs = "1";
		} else if(id == R.id.yk)
			khfs = "9";// 已开股东账号
		else if(id == R.id.bk)
			khfs = "0";// 不开股东账号
		return khfs;
	}
	
	/**
	 * Every child of the group is cast to RadioButton and disabled. The listener is the same as in
	 * buildZqzh, so setting it before setKhxz lets a later check show or hide the account field.
	 * Touch picking and editing of the field are then turned off.
	 */
	public static void buildReadZqkh(View view, String MC, JSONObject data){
		RadioGroup rgKhxz = (RadioGroup) view.findViewById(R.id.khxz); 
		
		int len = rgKhxz.getChildCount();
		for(int i=0; i<len; i++){
			RadioButton radioBtn=(RadioButton) rgKhxz.getChildAt(i);
			radioBtn.setEnabled(false);  
		}
		
		final DictEditText etKhzh = (DictEditText) view.findViewById(R.id.khzh);
		rgKhxz.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clearing the text on "not open" or "new" keeps a number typed under "existing"
				// from reaching getZqzh.
				if(checkedId == R.id.bk || checkedId == R.id.xk){
					etKhzh.setVisibility(View.GONE);
					etKhzh.setText("");
				}else{
					etKhzh.setVisibility(View.VISIBLE);
				}
			}
		});
		etKhzh.setOnTouchListener(null);// 账号选择，手动输入不可选
		etKhzh.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		etKhzh.setEnabled(false);
	}
	
	/**
	 * Reverses getKhxz: 1 or 2 checks xk, 9 checks yk, and anything else, including a missing key,
	 * checks bk. The number text is set only after the check.
	 */
	public static void setKhxz(View view,String MC, JSONObject data){
		RadioGroup rgKhxz = (RadioGroup) view.findViewById(R.id.khxz);
		DictEditText etKhzh = (DictEditText) view.findViewById(R.id.khzh);
		
		int khxz = data.optInt("GDKH_" + MC);
		if(khxz == 1 || khxz == 2) {
			rgKhxz.check(R.id.xk);
			etKhzh.setText(data.optString("GDDJ_" + MC));
		} else if(khxz == 9) {
			rgKhxz.check(R.id.yk);
			etKhzh.setText(data.optString("GDDJ_" + MC));
		} else
			rgKhxz.check(R.id.bk);
	}
	
	/**
	 * Returns an empty list for a null object or a total of zero or less. Only records with ZDGDZT
	 * 0 are kept. SH and SZ also need ZHLB 1, HJ and SJ need ZHLB 2, and other codes take any
	 * ZHLB. Example: a record with ZHLB 2 and ZDGDZT 0 adds its ZDGDH for HJ but not for SH.
	 */
	public static List<String> getZdzh(JSONObject jsonObject, String lx){
		List<String> data = new ArrayList<String>();
		if (jsonObject == null|| jsonObject.optInt("total") <= 0)
			return data;
		
		JSONArray ary = jsonObject.optJSONArray("records");
		for (int i = 0; i < ary.length(); i++) {
			JSONObject jo = ary.optJSONObject(i);
			if ("SH".equals(lx) || "SZ".equals(lx)) {
				if (jo.optInt("ZHLB") == 1 && jo.optInt("ZDGDZT") == 0)
					data.add(jo.optString("ZDGDH"));
			} else if ("HJ".equals(lx) || "SJ".equals(lx)) {
				if (jo.optInt("ZHLB") == 2 && jo.optInt("ZDGDZT") == 0)
					data.add(jo.optString("ZDGDH"));
			} else {
				if (jo.optInt("ZDGDZT") == 0)
					data.add(jo.optString("ZDGDH"));
			}
		}
		return data;
	}
	
	/**
	 * Returns null for unknown codes, which checkZqzh treats as "no format check". String.matches
	 * must match the whole input, so SJ accepts ten digits starting with 001 or 05, e.g.
	 * "0012345678".
	 */
	public static String getReg(String mC){
		String reg = null;
		if ("SH".equals(mC))
			reg = "^(A|B|D|E)\\d{9}$";
		else if ("HJ".equals(mC))
			reg = "^F\\d{9}$";
		else if ("SZ".equals(mC))
			reg = "^(0|4)\\d{9}$";
		else if ("SJ".equals(mC))
			reg = "^(001\\d{7})|(05\\d{8})$";
		else if ("HB".equals(mC))
			reg = "^C\\d{9}$";
		else if ("SB".equals(mC))
			reg = "^(2|4)\\d{9}$";
		else if ("TA".equals(mC))
			reg = "^(0|4)\\d{9}$";
		else if ("TU".equals(mC))
			reg = "^(2|4)\\d{9}$";
		return reg;
	}
	
	/**
	 * If zh holds any account, the group's first child is hidden and the field picks from zh
	 * through a dictionary adapter. Otherwise the picker touch handler is removed and the user
	 * types the number.
	 */
	public static void buildZqzh(View view, final List<String> zh){
		final RadioGroup rgKhxz = (RadioGroup) view.findViewById(R.id.khxz);
		final DictEditText etKhzh = (DictEditText) view.findViewById(R.id.khzh);
		rgKhxz.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.bk || checkedId == R.id.xk){
					etKhzh.setVisibility(View.GONE);
					etKhzh.setText("");
				}else{
					etKhzh.setVisibility(View.VISIBLE);
				}
			}
		});
		// The listener is attached first, so checking bk here runs it and the field starts hidden
		// and empty.
		rgKhxz.check(R.id.bk);
		
		if(zh.size() > 0){
			View v = rgKhxz.getChildAt(0);
			v.setVisibility(View.GONE);
			etKhzh.setDataAdapter(new DataAdapter(InjectApplication.getApplication()) {
				
				@Override
				public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
					for(String str: zh){
						// Each account string serves as both code and label, with an empty third
						// value.
						list.add(new SimpleDictData(str, str, ""));
					}
					return true;
				}
			});
		}else{
			etKhzh.setOnTouchListener(null);// 账号选择，手动输入不可选
			etKhzh.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		}
	}
}
