/*
 * Tests the progress screen and the depository-bank screen against the local stub server that
 * AppDriver starts. progress() builds an applicant who has already submitted, logs in through the
 * launched wizard, and builds KhjdActivity from the intent the wizard started. It then waits until
 * the status field is filled, because the screen loads its data asynchronously. The tests read the
 * shown fields, press the screen's buttons, answer the dialogs and check what each step leaves
 * visible. stop() runs AppDriver.stopAll after each test, including failed ones, so no server or
 * state carries into the next test.
 */
package cn.com.selmelin.android.wskh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.selmelin.android.wskh.module.khjd.ui.CgzdActivity;
import cn.com.selmelin.android.wskh.module.khjd.ui.KhjdActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.om.Cgyh;
import cn.com.selmelin.android.zhwskh.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 15 and 16: a submitted applicant logs in and lands on the progress screen, designates the
 * Shanghai account, refreshes, goes back; and re-designates a depository bank that failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressScreenTest {
	@After
	public void stop() throws Exception {
		AppDriver.stopAll();
	}

	/**
	 * The order matters: the server must run before launch, and the applicant must be stored as
	 * submitted before login so that login leads to the progress screen. The bank account number
	 * passed here decides the bank status shown: "123" yields a failed designation, while a
	 * 19-digit card number yields a successful one.
	 */
	private ActivityController<KhjdActivity> progress(String sj, String yhzh) throws Exception {
		AppDriver.startServer();
		Activity khlc = AppDriver.launch();
		AppDriver.submitted(khlc, sj, yhzh, "135790");
		AppDriver.login(khlc, sj);
		ActivityController<KhjdActivity> c = Robolectric.buildActivity(KhjdActivity.class,
				AppDriver.waitFor(() -> shadowOf(khlc).getNextStartedActivity())).setup();
		// A non-empty status text marks the end of the asynchronous load; asserting before it
		// would read empty fields.
		AppDriver.waitFor(() -> text(c.get(), R.id.et_khzt).length() > 0);
		return c;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsProgressAndDesignatesShanghaiAccount() throws Exception {
		KhjdActivity khjd = progress("13800000151", "6212260000000000001").get();
		AppDriver.show(khjd, "khjd");
		assertEquals("已开户,上海A股账户未指定交易", text(khjd, R.id.et_khzt));
		assertEquals("张三", text(khjd, R.id.et_khxm));
		assertEquals("中国工商银行指定成功", text(khjd, R.id.et_cgyh));
		// The account numbers come from the server, so only their prefixes are checked.
		assertTrue(text(khjd, R.id.et_shagzh).startsWith("A"));
		assertTrue(text(khjd, R.id.et_szjjzh).startsWith("05"));

		AppDriver.click(khjd, R.id.gdzd);
		AlertDialog note = (AlertDialog) AppDriver.waitFor(AppDriver::dialog);
		// The dialog text must quote the account number that the screen shows, so the message is
		// built from the field's own value.
		assertTrue(AppDriver.show(khjd, "khjd-gdzd").contains("上海A股账户" + text(khjd, R.id.et_shagzh) + "指定交易成功"));
		// After a successful designation its button is hidden, so the same account cannot be
		// designated twice.
		assertEquals(View.GONE, khjd.findViewById(R.id.gdzd).getVisibility());
		note.dismiss();
		AppDriver.clickText(khjd.getWindow().getDecorView(), "刷新");
		// After the refresh the status loses the "not designated" part and becomes the plain
		// opened state.
		AppDriver.waitFor(() -> text(khjd, R.id.et_khzt).equals("已开户"));

		AppDriver.clickText(khjd.getWindow().getDecorView(), "返回");
		assertTrue(khjd.isFinishing());
		assertEquals(KhlcActivity.class.getName(), shadowOf(khjd).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opened without a chosen bank: the bank grid, and nothing chosen. */
	@Test
	public void bankScreenOpensWithoutAChosenBank() throws Exception {
		AppDriver.startServer();
		// Built directly, with only the phone number as an extra and no bank, unlike the route
		// through the progress screen.
		CgzdActivity cgzd = Robolectric.buildActivity(CgzdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CgzdActivity.class).putExtra("sj", "13800000161")).setup().get();
		// Waiting for the bank grid to fill first matters: without it, the empty chosen-bank area
		// would pass before anything had loaded.
		AppDriver.waitFor(() -> ((ViewGroup) cgzd.findViewById(R.id.cgyh_area)).getChildCount() > 0);
		assertEquals(0, ((ViewGroup) cgzd.findViewById(R.id.cgyh)).getChildCount());
	}

	@Test
	public void redesignatesTheBank() throws Exception {
		ActivityController<KhjdActivity> c = progress("13800000161", "123");
		KhjdActivity khjd = c.get();
		assertEquals("中国工商银行指定失败:银行账号无效", text(khjd, R.id.et_cgyh));
		AppDriver.click(khjd, R.id.cgzd);
		CgzdActivity cgzd = (CgzdActivity) AppDriver.follow(khjd);
		ViewGroup chosen = (ViewGroup) cgzd.findViewById(R.id.cgyh);
		// The chosen area shows the previously designated bank, with its invalid account "123"
		// carried over.
		AppDriver.waitFor(() -> chosen.getChildCount() == 1);
		assertEquals("123", ((TextView) chosen.findViewById(R.id.et_yhzh)).getText().toString());
		AppDriver.show(cgzd, "cgzd");

		// Grid rows are ViewGroups of at most two bank cells; the instanceof test skips any other
		// child, and each cell carries its Cgyh as a tag, which is how the bank with YHDM "JSYH"
		// is found and clicked.
		ViewGroup grid = (ViewGroup) cgzd.findViewById(R.id.cgyh_area);
		for (int i = 0; i < grid.getChildCount(); i++) {
			for (int j = 0; grid.getChildAt(i) instanceof ViewGroup && j < 2; j++) {
				View bank = ((ViewGroup) grid.getChildAt(i)).getChildAt(j);
				if (bank.getTag() instanceof Cgyh && ((Cgyh) bank.getTag()).YHDM.equals("JSYH")) {
					bank.performClick();
				}
			}
		}
		// Picking a bank opens a prompt dialog, which must be confirmed before the fields can be
		// used.
		AppDriver.dialog().findViewById(R.id.btn_qr).performClick();
		((TextView) chosen.findViewById(R.id.et_yhzh)).setText("6217000010001234567");
		// Ticks the depository agreement; designation needs both a bank account number and this
		// tick.
		chosen.findViewById(R.id.sfcgxy).performClick();
		AppDriver.show(cgzd, "cgzd-jsyh");
		cgzd.findViewById(R.id.cxzd_btn).performClick();

		// The lambda returns null while there is no dialog or while the open dialog lacks the etmm
		// field, so the wait ends only once the password dialog is up.
		View pin = AppDriver.waitFor(() -> AppDriver.dialog() == null ? null
				: AppDriver.dialog().getWindow().getDecorView().findViewById(R.id.etmm));
		((TextView) pin).setText("135790");
		// getRootView climbs to the dialog's root, where its confirm button sits beside the
		// password field.
		pin.getRootView().findViewById(R.id.btn_qr).performClick();
		AppDriver.waitFor(() -> AppDriver.dialog() != null && AppDriver.texts(AppDriver.dialog().getWindow().getDecorView())
				.contains(cgzd.getString(R.string.txt_sfcgzdcg)));
		AppDriver.show(cgzd, "cgzd-done");
		AppDriver.dialog().findViewById(R.id.btn_qr).performClick();
		assertTrue(cgzd.isFinishing());

		// Cycling the progress screen through pause, stop, restart and resume runs its
		// return-to-front path again, and the test expects the new bank status to show after that.
		c.pause().stop().restart().resume();
		AppDriver.waitFor(() -> text(khjd, R.id.et_cgyh).equals("中国建设银行指定成功"));
		assertEquals(View.GONE, khjd.findViewById(R.id.cgzd).getVisibility());
	}
}
