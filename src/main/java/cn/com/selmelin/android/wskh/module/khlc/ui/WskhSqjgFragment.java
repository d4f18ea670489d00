/*
 * Shows the final result screen of the flow, with two buttons that both leave the current
 * activity. One starts a new KhlcActivity and closes this one with an animation. The other opens
 * KhjdActivity with the DN, SN and phone number held in the activity's khlcData, then finishes.
 * The step loads no data, and its validation and save always succeed.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.wskh.module.khjd.ui.KhjdActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.zhwskh.R;

import org.json.JSONObject;

public class WskhSqjgFragment extends WskhBaseFragment{

	@InjectView(R.id.fhsy)
	private Button btnFhsy;
	@InjectView(R.id.ckjd)
	private Button btnCkjd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wskh_khlc_sqjg_fragment, null, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		btnFhsy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a fresh KhlcActivity and then finishes the current one with the exit
				// animation, so the flow restarts from a new instance.
				Intent intent = new Intent(mActivity,KhlcActivity.class);
				AnimationsUtil.startAnimActivity(mActivity, intent);
				AnimationsUtil.finishAnimActivity(mActivity);
			}
		});
		
		btnCkjd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,KhjdActivity.class);
				// Uses the same "DN", "SN" and "sj" extra keys as the phone-verification step, so
				// KhjdActivity gets the same inputs on both routes.
				intent.putExtra("DN",mActivity.khlcData.DN);
				intent.putExtra("SN",mActivity.khlcData.SN);
				intent.putExtra("sj",mActivity.khlcData.sjh);
				AnimationsUtil.startAnimActivity(mActivity, intent);
				// Finishing removes the result screen, so Back from KhjdActivity does not return
				// here.
				mActivity.finish();
			}
		});
	}
	
	@Override
	public void dataInitialize(JSONObject initData) {
	}

	@Override
	public void loadStepData(JSONObject stepData) {
	}

	@Override
	public boolean validation() {
		return true;
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
		return true;
	}
}
