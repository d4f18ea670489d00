package cn.com.selmelin.android.wskh;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhSjyzData;
import cn.com.selmelin.android.zhwskh.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static cn.com.selmelin.android.wskh.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 9 to 13, the back of the wizard: an applicant whose steps 0-5 are done, with the certificate on
 * the device, logs in and goes on from the saved step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WizardBackTest {
	static final String SJ = "13900139000";

	@Before
	public void start() throws Exception {
		startServer();
	}

	@After
	public void stop() {
		stopServer();
	}

	/** What the server keeps for the applicant, asked the way step 0 asks. */
	static JSONObject kept(String step) throws Exception {
		String yzm = WskhSjyzData.getYzm(SJ).getJsonObject().getString("yzm");
		return WskhSjyzData.checkYzm(SJ, yzm).getJsonObject().getJSONObject(SJ).getJSONObject("stepData").getJSONObject(step);
	}

	@Test
	public void accountsAndAgreementsAreSignedWithTheCertificate() throws Exception {
		KhlcActivity a = resumeWithCert(SJ, "zqzh");
		LinearLayout agreements = (LinearLayout) shown(a, R.id.htxy_area);
		assertEquals(2, texts(agreements).size());
		tap(a, R.id.next_btn);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(a.getString(R.string.txt_ydfxjss_tip)));
		dialog().dismiss();

		shown(a, R.id.shjjzh).performClick();
		List<String> titles = texts(agreements);
		assertEquals("开放式基金账户开户协议", titles.get(2));
		for (int i = 0; i < 3; i++) {
			agreements.getChildAt(i).performClick();
			Dialog d = waitFor(AppDriver::dialog);
			assertTrue(texts(d.getWindow().getDecorView()).contains(titles.get(i)));
			d.dismiss();
		}
		assertTrue(((CheckBox) shown(a, R.id.htxy)).isChecked());
		show(a, "zqzh");
		tap(a, R.id.next_btn);
		signed(a, R.id.et_jymm);

		JSONObject zqzh = kept("zqzh");
		assertEquals("3", zqzh.getString("IBY1"));
		assertEquals("499", zqzh.getString("SQJJZH"));
		assertEquals(3, zqzh.getJSONArray("XYSTR").length());
		assertTrue(zqzh.getJSONArray("XYSTR").getJSONObject(2).getString("QMLSH").startsWith("QM"));
	}
}
