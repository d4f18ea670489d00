package cn.com.selmelin.android.wskh;

import android.app.Activity;
import android.widget.TextView;

import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.zhwskh.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 3-5, the front of the wizard against the back-end replacement: the phone check (step 0), the
 * ID images (step 1) and the basic data (step 2).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WizardFrontTest {
	@Before
	public void start() throws Exception {
		AppDriver.startServer();
	}

	@After
	public void stop() {
		AppDriver.stopServer();
	}

	@Test
	public void phoneCheck() throws Exception {
		KhlcActivity a = (KhlcActivity) AppDriver.launch();
		AppDriver.type(a, R.id.et_sjh, "13800000001");
		AppDriver.click(a, R.id.btn_yzm);
		TextView yzm = (TextView) a.findViewById(R.id.et_yzm);
		AppDriver.waitFor(() -> yzm.length() == 6);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " code " + yzm.getText());
		String code = yzm.getText().toString();
		AppDriver.type(a, R.id.et_yzm, "000000");
		AppDriver.click(a, R.id.next_btn);
		AppDriver.show(a, "sjyz-wrong");
		AppDriver.dialog().dismiss();
		AppDriver.sms(a, a.getString(R.string.sms_number), code + " is your code");
		System.out.println("after sms " + yzm.getText());
		AppDriver.show(a, "sjyz");
		AppDriver.click(a, R.id.next_btn);
		AppDriver.show(a, "after-next");
		AppDriver.waitFor(() -> a.findViewById(R.id.yxlb) != null && a.findViewById(R.id.yxlb).isShown());
		AppDriver.show(a, "yxcj");
	}
}
