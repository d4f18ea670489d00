/*
 * Runs the certificate step: the next button stays hidden until a certificate for khlcData.SN is
 * known to AndroidSecurity. If one is already there, the install button is hidden and the next
 * button is shown at once. Otherwise the install button starts WskhZssqThread with the
 * "downloadCert" action and hands it the process data, the activity and both buttons. dataSave
 * sends DN, SN, CKH and SQM to the server and stores them as this step's data on success.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhZssqThread;
import cn.com.selmelin.android.zhwskh.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhZsglFragment extends WskhBaseFragment {

	@InjectView(R.id.zsaz)
	Button btnZsaz;
	@InjectView(R.id.tv_zsgl)
	TextView tvZsgl;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wskh_khlc_zsgl_fragment, null,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initFirstStep();
		// Hidden until a certificate is found; the check below or the download thread can show it
		// again.
		nextBtn.setVisibility(View.GONE);

		AndroidSecurity androidSecurity = AndroidSecurity.getInstance(mActivity);

		// A null id means no certificate is installed for this SN, so the install button stays
		// visible.
		String id = androidSecurity.getCertId(mActivity.khlcData.SN);
		if(id != null){
			btnZsaz.setVisibility(View.GONE);
			tvZsgl.setText(R.string.txt_zsyaz);
			nextBtn.setVisibility(View.VISIBLE);
		}

		btnZsaz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InterruptThread t = new WskhZssqThread(mActivity);
				// Both buttons are passed along with khlcData so the thread has the views that
				// this step shows or hides.
				t.execute("downloadCert", new Object[] { mActivity.khlcData, mActivity,
						btnZsaz, nextBtn });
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
		// There is no input to check; reaching this step's save depends on nextBtn being visible.
		return true;
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {

		JSONObject formJson = new JSONObject();

		try {
			formJson.put("DN", mActivity.khlcData.DN);
			formJson.put("SN", mActivity.khlcData.SN);
			formJson.put("CKH", mActivity.khlcData.CKH);
			formJson.put("SQM", mActivity.khlcData.SQM);

			JSONObject result = WskhStepData.saveStepData(stepName, formJson,
					mActivity.khlcData.sjh);

			if(result.optBoolean("success")){
				// On success the form is stored under stepName so later steps can read the
				// certificate fields.
				JSONObject bzhcJson = new JSONObject();
				bzhcJson.put(stepName, formJson);
				mActivity.setStepData(bzhcJson);
				return true;
			}else{
				MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, result.optString("note"));
				return false;
			}
		} catch (JSONException e) {
			// A JSON error is rethrown unchecked instead of being shown as a tip, unlike a failed
			// server save.
			throw new RuntimeException(e);
		}
	}
}
