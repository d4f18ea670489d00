/*
 * Shows a result line built from the txt_pcjg string resource, with every "${fxdj}" placeholder
 * replaced by the host activity's khlcData.FXCSNLMC value drawn in colour. The template is read in
 * onViewCreated and used in dataInitialize, so it must be loaded before dataInitialize runs. The
 * cxcs button sends the host activity back one step. Validation and saving always succeed, so this
 * step never blocks the flow.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.zhwskh.R;

import org.json.JSONObject;

public class WskhPcjgFragment extends WskhBaseFragment{

	@InjectView(R.id.fxpc)
	TextView tvPfbz;
	@InjectView(R.id.cxcs)
	Button btnCxcs;
	
	String pcStr;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wskh_khlc_pcjg_fragment, null, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFirstStep();
		btnCxcs.setOnClickListener(cxcsListener);
		// dataInitialize reads pcStr, so this assignment has to run before that call or the
		// replace fails on null.
		pcStr = getString(R.string.txt_pcjg);
	}
	
	private View.OnClickListener cxcsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mActivity.prevStep(null);
		}
	};
	
	@Override
	public void dataInitialize(JSONObject initData) {
		// String.replace swaps every occurrence of the placeholder; with FXCSNLMC "X" the text
		// gets "<font color=#FFBB33>X</font>", which Html.fromHtml renders as a coloured span.
		tvPfbz.setText(Html.fromHtml(pcStr.replace("${fxdj}",
				"<font color=#FFBB33>" + mActivity.khlcData.FXCSNLMC + "</font>")));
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
