/*
 * Tests the settings screen reached by a long press on the wizard header, and how the wizard moves
 * between steps. One test swaps the stub server for one on another port and shows that the next
 * code request reaches it. Another walks back and forth between steps, then through the back-key
 * rules, the help dialog and activity recreation. The last makes a resumed step fail to load. Step
 * numbers come from AppDriver.shownStep; step state for an applicant is set beforehand with
 * WskhStepData.saveCurrentStep, and each test's server and activities are torn down by stopAll.
 */
package cn.com.selmelin.android.wskh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.selmelin.android.tools.config.ConfigPrefenceActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.zhwskh.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import wskhserver.WskhServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 and 14: the settings screen behind a long press on the wizard header, and moving
 * about the wizard (previous/next, the back button and back key rules, help, recreation).
 */
@RunWith(RobolectricTestRunner.class)
public class WizardAroundTest {
	@After
	public void stop() throws Exception {
		AppDriver.stopAll();
	}

	/** A new port in the settings sends the next request to the server listening there. */
	@Test
	public void settingsMoveTheAppToAnotherServer() throws Exception {
		AppDriver.startServer();
		KhlcActivity khlc = (KhlcActivity) AppDriver.launch();
		// A long press on the header opens a menu dialog whose entries load before "环境设置" can be
		// clicked.
		khlc.findViewById(R.id.headerRelative).performLongClick();
		View menu = AppDriver.dialog().getWindow().getDecorView();
		AppDriver.waitFor(() -> AppDriver.texts(menu).contains("环境设置"));
		AppDriver.show(khlc, "settings-menu");
		AppDriver.clickText(menu, "环境设置");
		Activity cfg = AppDriver.follow(khlc);
		assertTrue(cfg instanceof ConfigPrefenceActivity);

		// The old server is stopped, so a code can only arrive if the app now uses the new port.
		AppDriver.server.stop();
		// Port 0 leaves the choice to the new server; port() reads back the actual one.
		AppDriver.server = new WskhServer(new File("stubs/wskhserver-data"), 0);
		// Clicking the "端口" entry opens its edit dialog, whose text is then set and confirmed.
		AppDriver.clickText(cfg.findViewById(android.R.id.list), "端口");
		((EditTextPreference) ((PreferenceActivity) cfg).findPreference("port")).getEditText()
				.setText(String.valueOf(AppDriver.server.port()));
		((AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String port = String.valueOf(AppDriver.server.port());
		// The list shows the saved port once the preference has been stored.
		AppDriver.waitFor(() -> AppDriver.texts(cfg.findViewById(android.R.id.list)).contains(port));
		AppDriver.show(cfg, "settings");
		cfg.finish();

		AppDriver.type(khlc, R.id.et_sjh, "13800000002");
		AppDriver.click(khlc, R.id.btn_yzm);
		TextView yzm = (TextView) khlc.findViewById(R.id.et_yzm);
		// A 6-character code in the field proves the request reached the server on the new port.
		AppDriver.waitFor(() -> yzm.length() == 6);
	}

	/**
	 * Step 0: the back key wants a second press, help shows; a resumed applicant on step 7 goes on
	 * to 8 and back to 7 with the typed data, and back to 6, where Back is hidden; the back key asks
	 * to abandon; a new applicant's step 1 survives recreation; Back on step 1 starts over.
	 */
	@Test
	public void movesAboutTheWizard() throws Exception {
		AppDriver.startServer();
		// Saved before launch, so that logging in with this number resumes at "mmsz", which the
		// wizard shows as step 7.
		WskhStepData.saveCurrentStep("mmsz", "13800000014");
		KhlcActivity khlc = (KhlcActivity) AppDriver.launch();
		// On step 0 the first back press only shows the "press again" toast.
		backKey(khlc);
		assertEquals("再按一次退出应用", AppDriver.waitFor(ShadowToast::getTextOfLatestToast));
		AppDriver.click(khlc, R.id.help);
		assertTrue(AppDriver.show(khlc, "help").contains("帮助"));
		AppDriver.dialog().dismiss();

		AppDriver.login(khlc, "13800000014");
		AppDriver.waitFor(() -> AppDriver.shownStep(khlc) == 7);
		View mmsz = AppDriver.step(khlc);
		// The same six digits go into all four password fields, so step 7's checks pass.
		for (int id : new int[] { R.id.et_jymm, R.id.et_jymm_qr, R.id.et_zjmm, R.id.et_zjmm_qr }) {
			((TextView) mmsz.findViewById(id)).setText("135790");
		}
		mmsz.findViewById(R.id.next_btn).performClick();
		AppDriver.waitFor(() -> AppDriver.shownStep(khlc) == 8);
		AppDriver.show(khlc, "nav-step8");
		khlc.findViewById(R.id.btn_wskh_back).performClick();
		AppDriver.waitFor(() -> AppDriver.shownStep(khlc) == 7);
		// Going to step 8 and back keeps what was typed on step 7.
		assertEquals("135790", ((TextView) AppDriver.step(khlc).findViewById(R.id.et_jymm)).getText().toString());
		khlc.findViewById(R.id.btn_wskh_back).performClick();
		AppDriver.waitFor(() -> AppDriver.shownStep(khlc) == 6);
		AppDriver.show(khlc, "nav-step6");
		// On step 6 the Back button is INVISIBLE, not GONE, so the header layout keeps its place.
		assertEquals(View.INVISIBLE, khlc.findViewById(R.id.btn_wskh_back).getVisibility());

		backKey(khlc);
		assertTrue(AppDriver.show(khlc, "nav-abandon").contains(khlc.getString(R.string.txt_zzkhsq)));
		// Confirming the abandon dialog finishes this activity and starts a new wizard, which is
		// built from that intent.
		AppDriver.dialog().findViewById(R.id.btn_qr).performClick();
		assertTrue(khlc.isFinishing());
		ActivityController<KhlcActivity> again = Robolectric.buildActivity(KhlcActivity.class,
				shadowOf(khlc).getNextStartedActivity()).setup();

		AppDriver.login(again.get(), "13800000015");
		AppDriver.waitFor(() -> AppDriver.shownStep(again.get()) == 1);
		// recreate destroys the activity and builds a new one, so the step must come back from
		// saved state; get() returns the new instance.
		again.recreate();
		KhlcActivity restored = again.get();
		AppDriver.waitFor(() -> AppDriver.shownStep(restored) == 1);
		assertTrue(AppDriver.show(restored, "nav-restored").contains("身份证反面"));
		AppDriver.step(restored).findViewById(R.id.next_btn).performClick();
		// The step-1 page really came back: next with no images still lists the missing front
		// side.
		assertTrue(AppDriver.texts(AppDriver.waitFor(AppDriver::dialog).getWindow().getDecorView()).toString().contains("身份证正面未上传"));
		AppDriver.dialog().dismiss();

		// Back on step 1 starts over: it opens a fresh wizard on step 0 and does not just move one
		// step back.
		restored.findViewById(R.id.btn_wskh_back).performClick();
		KhlcActivity fresh = (KhlcActivity) AppDriver.follow(restored);
		assertEquals(0, AppDriver.shownStep(fresh));
		// On a fresh step 0, one back press leaves the activity open; only the second finishes it.
		backKey(fresh);
		assertFalse(fresh.isFinishing());
		backKey(fresh);
		assertTrue(fresh.isFinishing());
	}

	/** A resumed applicant's step fails to load: the wizard stays on step 0, and the next applicant goes on to step 1. */
	@Test
	public void failedJumpStaysOnTheStep() throws Exception {
		// The saved mmsz step is made to answer with success false and a note, so loading it
		// fails.
		AppDriver.startServer(AppDriver.dataWith("step-mmsz.json", "\"rmmArr\"", "\"success\": false, \"note\": \"加载失败\", \"rmmArr\""));
		WskhStepData.saveCurrentStep("mmsz", "13800000016");
		KhlcActivity khlc = (KhlcActivity) AppDriver.launch();
		AppDriver.login(khlc, "13800000016");
		AppDriver.idle(khlc);
		assertTrue(AppDriver.show(khlc, "nav-load-failed").toString().contains("加载失败"));
		AppDriver.dialog().dismiss();
		// Empties the code field so that the next login has to get a new code.
		AppDriver.type(khlc, R.id.et_yzm, "");
		AppDriver.login(khlc, "13800000017");
		AppDriver.idle(khlc);
		// A new applicant's saved step is "yxcj", which the wizard shows as step 1.
		assertEquals("yxcj", AppDriver.kept("13800000017").get("currentStep").getAsString());
		assertEquals(1, AppDriver.shownStep(khlc));
	}

	/**
	 * Only ACTION_DOWN is sent, which is enough for the back handling these tests check.
	 */
	private static void backKey(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
