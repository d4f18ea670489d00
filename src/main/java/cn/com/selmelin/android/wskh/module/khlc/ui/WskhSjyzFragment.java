/*
 * Runs the phone-verification step: the user types a number, requests a code, and the code field
 * can be filled from an incoming SMS. A request starts a 60-second countdown thread on the button
 * and a WskhSjyzThread that receives the number, code field, countdown thread and button. dataSave
 * checks the code with WskhSjyzData.checkYzm and, on success, stores the number under "sj" in the
 * "temp" preferences. If no khbdinfo comes back it refreshes the activity's step data and jumps to
 * the returned step; otherwise it checks the certificate and opens KhjdActivity. The countdown
 * thread is shared state: clicks, number edits, hiding and view destruction all interrupt it, and
 * the SMS receiver lives from onViewCreated to onDestroyView.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.validation.SimpleValidation;
import cn.com.selmelin.android.tools.validation.SimpleValidationType;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.common.SmsReciver;
import cn.com.selmelin.android.wskh.module.khjd.ui.KhjdActivity;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhSjyzData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhSjyzThread;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhZssqThread;
import cn.com.selmelin.android.zhwskh.R;

import org.json.JSONObject;

public class WskhSjyzFragment extends WskhBaseFragment{

	@InjectView(R.id.et_sjh)
	EditText etSjh;
	@InjectView(R.id.et_yzm)
	EditText etYzm;
	@InjectView(R.id.btn_yzm)
	Button btnYzm;
	
	SharedPreferences sp;
	private SmsReciver smsReciver;
	/**
	 * Holds the running countdown so later events can interrupt it; null until the first request.
	 */
	private InterruptThread yzmBtnThread;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wskh_khlc_sjyz_fragment, null, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFirstStep();
		
		btnYzm.setOnClickListener(yzmBtnClickListener);
		// Starts disabled; the text watcher enables it once the number field is non-empty.
		btnYzm.setEnabled(false);
		etSjh.addTextChangedListener(sjhTextChangeListener);
		
		//Broadcast短信接收监听
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Gives this filter the highest priority value the API accepts.
		intentFilter.setPriority(Integer.MAX_VALUE);
		smsReciver = new SmsReciver(new SmsReciver.ReceviceListener() {
			@Override
			public void setData(String from, String data) {
				// Only messages whose sender equals the sms_number string are used, and the first
				// six characters become the code, e.g. "123456..." gives "123456".
				if(from.equals(getString(R.string.sms_number))){
					etYzm.setText(data.substring(0, 6));
				}
			}
		});
		// Registered on the activity, not the fragment; onDestroyView unregisters it, so each
		// created view registers exactly once.
		mActivity.registerReceiver(smsReciver, intentFilter);
		
		sp = mActivity.getSharedPreferences("temp", Context.MODE_PRIVATE);
		//如果temp存在手机号，放到输入框
		etSjh.setText(sp.getString("sj", ""));
	}
	
	/**
	 * 获取验证码按钮点击事件
	 */
	private View.OnClickListener yzmBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(yzmBtnThread != null){//防止用户连续点击,启动多次线程
				yzmBtnThread.interrupt();
			}
			yzmBtnThread = new YzmBtnChangeThread(mActivity);
			// Starts the countdown at 60 seconds on the clicked button before the request thread
			// is launched.
			yzmBtnThread.execute("changeYzmBtn", v,60);
			WskhSjyzThread thread = new WskhSjyzThread(getActivity());
			thread.execute("getYzm",etSjh.getText().toString(),etYzm,yzmBtnThread,btnYzm);
		}
	};
	
	/**
	 * Counts down off the UI thread and posts every button change through uiHandler.
	 */
	class YzmBtnChangeThread extends InterruptThread{

		public YzmBtnChangeThread(Context context) {
			super(context);
		}
		
		/**
		 * Each pass posts "label(t)" and disables the button, then sleeps one second and
		 * decrements, so 60 shows 60 down to 1 over about a minute. A stop or interrupt breaks out
		 * early, and the final post always re-enables the button and restores the plain label.
		 */
		public void changeYzmBtn(final Button btn,Integer time){
			while (time>0) {
				final int t = time;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						btn.setText(mActivity.getString(R.string.txt_cxhqyzm) +"(" + t + ")");
						btn.setEnabled(false);
					}
				});
				try {
					// Checking the stop flag before sleeping stops the countdown without waiting
					// one more second.
					if(isStoped())break;
					Thread.sleep(1000);
					time -= 1;
				} catch (InterruptedException e) {
					LogUtils.d("验证码计时线程已经中断");
					break;
				}
			}
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					btn.setEnabled(true);
					btn.setText(R.string.txt_cxhqyzm);
				}
			});
		}
	}
	
	private TextWatcher sjhTextChangeListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			ValidationResult result = SimpleValidation.validation(s.toString(),"", SimpleValidationType.REQUIRED);
			if(result.success)btnYzm.setEnabled(true);
			else btnYzm.setEnabled(false);
			// Editing the number cancels any running countdown, which then restores the button.
			if(yzmBtnThread != null)yzmBtnThread.interrupt();
		}
	};
	
	@Override
	public void dataInitialize(JSONObject initData) {
	}
	
	@Override
	public void loadStepData(JSONObject stepData) {
	}

	@Override
	public boolean validation() {
		// Both fields only need to be non-empty; merge combines the results, so success is true
		// only if both pass.
		ValidationResult vResult = SimpleValidation.validation(etSjh, true, getString(R.string.txt_sjh), SimpleValidationType.REQUIRED);
		vResult.merge(SimpleValidation.validation(etYzm, true, getString(R.string.txt_yzm), SimpleValidationType.REQUIRED));
		return vResult.success;
	}
	
	/**
	 * 校验验证码
	 * 如果校验成功
	 * 1.如果已开户，校验证书后转开户进度页面 DN,SN,SJ
	 * 2.如果未开户，刷新步骤数据，存在DN时校验证书
	 */
	@Override
	public boolean dataSave(IHandler uiHandler,InterruptThread thread) {
		thread.updateProgress(getString(R.string.txt_jyyzm));
		JsonHttpResponse result = WskhSjyzData.checkYzm(etSjh.getText().toString(),etYzm.getText().toString());
		try {
			JSONObject jo = result.getJsonObject();
			// On failure the server's "note" is thrown as the message, caught below and shown as a
			// tip.
			if(jo.optBoolean("success")){
				//记录短信验证通过的手机号
				sp.edit().putString("sj", etSjh.getText().toString()).commit();
				// khbdinfo为空，表明未开户
				if(jo.optJSONObject("khbdinfo") == null){
					// The step data is nested under a key equal to the entered phone number,
					// holding "stepData" and "currentStep".
					JSONObject data = jo.optJSONObject(etSjh.getText().toString());
					mActivity.reNewStepData(data.optJSONObject("stepData"),etSjh.getText().toString());
					// After the step data is refreshed, a non-empty DN in khlcData means a
					// certificate must be checked; a failed check keeps the user on this step.
					if(!TextUtils.isEmpty(mActivity.khlcData.DN)){
						boolean zsazjg = new WskhZssqThread(mActivity).checkCertAndUpdate(
								mActivity.khlcData.sjh,"0", mActivity.khlcData.zjbh, mActivity.khlcData.khxm
								, mActivity.khlcData.SN, mActivity.khlcData.DN, 
								true,mActivity,null);
						if(!zsazjg)return false;
					}
					
					// No current step returns true; otherwise goStep runs and the method falls
					// through to return false.
					if(TextUtils.isEmpty(data.optString("currentStep"))){
						return true;
					}
					mActivity.goStep(data.optString("currentStep"));
				}else{// 已经开户，转开户进度
					JSONObject khbdinfo = jo.optJSONObject("khbdinfo");
					// Uses the fields from khbdinfo rather than khlcData, with the "YYB" value as
					// the last argument.
					boolean zsazjg = new WskhZssqThread(mActivity).checkCertAndUpdate(
							khbdinfo.optString("SJ"),khbdinfo.optString("ZJLB"), khbdinfo.optString("ZJBH"), 
							khbdinfo.optString("KHXM"), khbdinfo.optString("SN"), khbdinfo.optString("DN"), 
							false,mActivity,khbdinfo.optString("YYB"));
					if(!zsazjg)return false;
					
					Intent intent = new Intent(mActivity,KhjdActivity.class);
					// DN and SN are read from khlcData after the certificate check, while the
					// number comes from the input field.
					intent.putExtra("DN", mActivity.khlcData.DN);
					intent.putExtra("SN", mActivity.khlcData.SN);
					intent.putExtra("sj", etSjh.getText().toString());
					AnimationsUtil.startAnimActivity(mActivity, intent);
					mActivity.finish();
				}
			}else{
				throw new Exception(jo.optString("note"));
			}
		} catch (Exception e) {
			// SHOW_TIP reports the error on the UI; the step does not advance.
			MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, e.getMessage());
		}
		// Reached after a failure, an exception, the KhjdActivity route, or a goStep jump.
		return false;
	}

	@Override
	public void onDestroyView() {
		if(yzmBtnThread != null)yzmBtnThread.interrupt();
		// Pairs with the registration in onViewCreated; without it the activity would keep
		// delivering SMS to a dead view.
		mActivity.unregisterReceiver(smsReciver);
		super.onDestroyView();
	}
	
	@Override
	public void hided() {
		// Hiding the step stops only the countdown; the SMS receiver stays registered until the
		// view is destroyed.
		if(yzmBtnThread != null)yzmBtnThread.interrupt();
	}
}
