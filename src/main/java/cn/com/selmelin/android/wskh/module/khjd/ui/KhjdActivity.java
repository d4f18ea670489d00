/*
 * Shows one record fetched in the background and lets the user act on it from two buttons. Each
 * onStart calls refresh, which runs WskhKhjdThread's "getKhxx" task with the sjh value taken from
 * the launch extras. A successful reply goes to setData, which fills the text views, stores bdid,
 * gtkhh, zjzh and cgyhJson, and decides which buttons are visible. btnCgzd forwards those stored
 * values plus DN, SN and sjh to CgzdActivity. btnGdzd runs the "saveShagzh" task.
 */
package cn.com.selmelin.android.wskh.module.khjd.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv1;
import cn.com.selmelin.android.wskh.common.dialog.ProgressDailogv1;
import cn.com.selmelin.android.wskh.module.khjd.process.WskhKhjdThread;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.zhwskh.R;

import org.json.JSONObject;

public class KhjdActivity extends BaseV4Activity {
	@InjectView(R.id.step) 
	ImageView ivStep;
	@InjectView(R.id.et_khxm)
	TextView etKhxm;
	@InjectView(R.id.et_zjbh)
	TextView etZjbh;
	@InjectView(R.id.et_khh) 
	TextView etKhh;
	@InjectView(R.id.et_zjzh) 
	TextView etZjzh;
	@InjectView(R.id.et_cgyh) 
	TextView etCgyh;
	@InjectView(R.id.et_shagzh) 
	TextView etShagzh;
	@InjectView(R.id.cgzd)
	Button btnCgzd;
	@InjectView(R.id.et_szagzh) 
	TextView etSzagzh;
	@InjectView(R.id.et_szjjzh) 
	TextView etSzjjzh;
	@InjectView(R.id.et_shjjzh) 
	TextView etShjjzh;
	@InjectView(R.id.et_khzt) 
	TextView etKhzt;
	@InjectView(R.id.gdzd)
	Button btnGdzd;
	/**
	 * sjh, DN and SN come only from the launch extras and stay null when there are none; sjh is
	 * the argument to getKhxx, and all three are forwarded to CgzdActivity.
	 */
	String sjh=null;
	String DN=null;
	String SN=null;
	/**
	 * bdid, gtkhh and zjzh stay null until the first successful setData call, so a click before
	 * then forwards null extras.
	 */
	String bdid=null;
	String gtkhh=null;
	String zjzh=null;
	/**
	 * Starts as "{}", but setData replaces it through optString, which gives "" when the reply has
	 * no cgyhJson key.
	 */
	String cgyhJson="{}";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wskh_khjd_detail_activity);
		Bundle data = getIntent().getExtras();
		if(data != null){
			sjh = data.getString("sj");
			DN = data.getString("DN");
			SN = data.getString("SN");
		}
		
		btnCgzd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(KhjdActivity.this, CgzdActivity.class);
				it.putExtra("bdid", bdid);
				it.putExtra("gtkhh", gtkhh);
				it.putExtra("zjzh",  zjzh);
				it.putExtra("DN", DN);
				it.putExtra("SN", SN);
				it.putExtra("sj", sjh);
				it.putExtra("cgyhJson", cgyhJson);
				startActivity(it);
			}
		});
	}

	/**
	 * Copies reply fields into the views. The four account rows each choose between two keys
	 * depending on a status flag, and the two buttons are shown or hidden from reply values.
	 */
	private void setData(JSONObject khdata) {
		bdid = khdata.optString("bdid");
		etKhxm.setText(khdata.optString("khxm"));
		etZjbh.setText(khdata.optString("zjbh"));
		etKhh.setText("");
		etZjzh.setText("");
		etCgyh.setText("");
		etShagzh.setText("");
		etSzagzh.setText("");
		etSzjjzh.setText("");
		etShjjzh.setText("");
		gtkhh=khdata.optString("gtkhh");
		etKhzt.setText(khdata.optString("statename"));
		etKhh.setText(khdata.optString("gtkhh"));
		zjzh=khdata.optString("zjzh");
		etZjzh.setText(khdata.optString("zjzh"));
		cgyhJson=khdata.optString("cgyhJson");
		// The button shows only when both ids are non-empty and cgyhzdzt is negative. For example,
		// cgyhzdzt -1 with zjzh "A" and gtkhh "B" shows it; a missing cgyhzdzt defaults to 0 and
		// hides it.
		if(!TextUtils.isEmpty(zjzh) && !TextUtils.isEmpty(gtkhh) && khdata.optInt("cgyhzdzt", 0) < 0){
			btnCgzd.setVisibility(View.VISIBLE);
		} else {
			btnCgzd.setVisibility(View.GONE);
		}
		etCgyh.setText(khdata.optString("cgyhzdztsm"));

		// Only an exact GDKH_SH of 0 selects GDKH_SHSH. A missing flag defaults to -1 and falls
		// back to GDDJ_SH; the three blocks below follow the same rule.
		if (khdata.optInt("GDKH_SH", -1) == 0) {
			etShagzh.setText(khdata.optString("GDKH_SHSH"));
		} else {
			etShagzh.setText(khdata.optString("GDDJ_SH"));
		}
		// A missing zdsx_sh yields "" and hides the button. Because each refresh re-runs this
		// code, the listener is re-bound on every successful reply.
		if(khdata.optString("zdsx_sh").equals("0")){
			btnGdzd.setVisibility(View.VISIBLE);
			btnGdzd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InterruptThread t = new WskhKhjdThread(KhjdActivity.this);
					t.setCancelable(false);
					t.setShowProgress(true);
					// The view texts are read at click time, so the task gets whatever etKhh and
					// etShagzh show when the user clicks.
					t.execute("saveShagzh",new Object[]{btnGdzd,etKhh.getText().toString(),etShagzh.getText().toString()});
				}
			});
		} else {
			btnGdzd.setVisibility(View.GONE);
		}
		
		if (khdata.optInt("GDKH_SZ", -1) == 0) {
			etSzagzh.setText(khdata.optString("GDKH_SZSZ"));
		} else {
			etSzagzh.setText(khdata.optString("GDDJ_SZ"));
		}

		if (khdata.optInt("GDKH_SJ", -1) == 0) {
			etSzjjzh.setText(khdata.optString("GDKH_SJSZ"));
		} else {
			etSzjjzh.setText(khdata.optString("GDDJ_SJ"));
		}

		if (khdata.optInt("GDKH_HJ", -1) == 0) {
			etShjjzh.setText(khdata.optString("GDKH_HJSH"));
		} else {
			etShjjzh.setText(khdata.optString("GDDJ_HJ"));
		}
		
	}

	public void refresh(View view) {
		WskhKhjdThread t = new WskhKhjdThread(this);
		t.setCancelable(false);
		t.setShowProgress(true);
		t.execute("getKhxx", new Object[] { sjh,new OnEditViewListener<JSONObject>() {
			@Override
			public void editView(InterruptThread thread, JSONObject data) {
					// On failure, including a reply without "success", setData is skipped and the
					// views keep their previous values while the note is shown as a tip.
					if(data.optBoolean("success")){
						setData(data);
					} else {
						MsgBuilder.sendMsg(KhjdActivity.this,MsgBuilder.SHOW_TIP,data.optString("note"));
					}
			}
		} });
	}
	
	 @Override
	protected void onStart() {
		super.onStart();
		// Because it runs in onStart, the data is fetched again whenever the screen returns to
		// view, for example after coming back from CgzdActivity.
		refresh(null);
	}

	@Override
	public void back(View view){
		Intent intent = new Intent(this, KhlcActivity.class);
		AnimationsUtil.startAnimActivity(this, intent);
		AnimationsUtil.finishAnimActivity(KhjdActivity.this);
	};

	@Override
	protected ProgressDialog constructProgressDialog() {
		return new ProgressDailogv1(this);
	}
	
	@Override
	 protected AlertDialog constructAlertDialog() {
		 return new AlertDialogv1(this);
	 }
}
