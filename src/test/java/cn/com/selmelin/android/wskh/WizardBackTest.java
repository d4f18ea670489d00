/*
 * Covers steps 6 to 10 of the wizard for one applicant, SJ, who already has steps 0-5 done and a
 * certificate on the device. Each test resumes at one saved step through resumeWithCert, which is
 * statically imported from AppDriver like the other helpers. A test then drives the step's fields,
 * checks the app's alerts and field errors, signs, and reads back what the server stored through
 * saved(). The last test runs a new applicant through the whole wizard instead. Each test gets a
 * freshly started server in start() and a full teardown in stop().
 */
package cn.com.selmelin.android.wskh;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.wskh.module.khjd.ui.KhjdActivity;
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
import org.robolectric.shadows.ShadowToast;

import static cn.com.selmelin.android.wskh.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 9 to 13, the back of the wizard: an applicant whose steps 0-5 are done, with the certificate on
 * the device, logs in and goes on from the saved step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WizardBackTest {
	/**
	 * The one phone number every resumed test uses, and the key under which saved() finds the
	 * stored data.
	 */
	static final String SJ = "13900139000";

	@Before
	public void start() throws Exception {
		startServer();
	}

	@After
	public void stop() throws Exception {
		stopAll();
	}

	/** What the server keeps for the applicant, asked the way step 0 asks. */
	static JSONObject saved(String step) throws Exception {
		// A code is asked for and then checked, just as step 0 does; the reply keyed by the phone
		// number holds stepData with one object per saved step, and getJSONObject throws if the
		// step is missing.
		String yzm = WskhSjyzData.getYzm(SJ).getJsonObject().getString("yzm");
		return WskhSjyzData.checkYzm(SJ, yzm).getJsonObject().getJSONObject(SJ).getJSONObject("stepData").getJSONObject(step);
	}

	@Test
	public void accountsAndAgreementsAreSignedWithTheCertificate() throws Exception {
		KhlcActivity a = resumeWithCert(SJ, "zqzh");
		LinearLayout agreements = (LinearLayout) inStep(a, R.id.htxy_area);
		// Two agreements are listed until the fund-account box is ticked, which adds a third.
		assertEquals(2, texts(agreements).size());
		tap(a, R.id.next_btn);
		// Next without having read the agreements gives the reading-tip alert.
		assertEquals(a.getString(R.string.txt_ydfxjss_tip), alert());

		inStep(a, R.id.shjjzh).performClick();
		List<String> titles = texts(agreements);
		assertEquals("开放式基金账户开户协议", titles.get(2));
		// Each of the three agreements is opened in turn, and the dialog must show its own title;
		// after all three, the agreement box is ticked.
		for (int i = 0; i < 3; i++) {
			agreements.getChildAt(i).performClick();
			Dialog d = opened();
			assertTrue(texts(d.getWindow().getDecorView()).contains(titles.get(i)));
			d.dismiss();
		}
		assertTrue(((CheckBox) inStep(a, R.id.htxy)).isChecked());
		show(a, "zqzh");
		tap(a, R.id.next_btn);
		signed(a, R.id.et_jymm);

		JSONObject zqzh = saved("zqzh");
		// The server keeps IBY1 "3", fund account "499" and one signed record per agreement, each
		// with a QMLSH serial starting "QM".
		assertEquals("3", zqzh.getString("IBY1"));
		assertEquals("499", zqzh.getString("SQJJZH"));
		assertEquals(3, zqzh.getJSONArray("XYSTR").length());
		assertTrue(zqzh.getJSONArray("XYSTR").getJSONObject(2).getString("QMLSH").startsWith("QM"));
	}

	/** The alert the app shows, closed with its button. */
	static String alert() {
		// The first text in the dialog's view tree is taken as the message; btn_qr then closes the
		// dialog.
		Dialog d = waitFor(AppDriver::dialog);
		String text = texts(d.getWindow().getDecorView()).get(0);
		d.findViewById(R.id.btn_qr).performClick();
		return text;
	}

	static String error(KhlcActivity a, int id) {
		// With no error, String.valueOf gives "null"; non-breaking spaces are removed so that
		// messages compare as plain text.
		return String.valueOf(((TextView) inStep(a, id)).getError()).replace("\u00a0", "");
	}

	/**
	 * Types the password and its repeat, presses next, and returns the error set on the password
	 * field.
	 */
	String passwordError(KhlcActivity a, String password, String again) {
		enter(a, R.id.et_jymm, password);
		enter(a, R.id.et_jymm_qr, again);
		tap(a, R.id.next_btn);
		return error(a, R.id.et_jymm);
	}

	@Test
	public void passwordsAreSixDigitsEqualAndNotWeak() throws Exception {
		KhlcActivity a = resumeWithCert(SJ, "mmsz");
		// Ticking cb_mmtb makes the fund password follow the trade password, so the fund password
		// area is removed from the step.
		inStep(a, R.id.cb_mmtb).performClick();
		assertNull(inStep(a, R.id.zjmm_area));
		// The three failing cases: five digits, two different entries, and a password too simple
		// for the app's rules.
		assertEquals(a.getString(R.string.txt_mmxw6w_tip), passwordError(a, "80246", "80246"));
		assertEquals("交易密码两次输入不一致", passwordError(a, "802461", "802462"));
		assertEquals(a.getString(R.string.txt_mmgyjd_tip), passwordError(a, "123456", "123456"));
		show(a, "mmsz");
		// The repeat is typed before the password, so the order of entry must not matter.
		enter(a, R.id.et_jymm_qr, "802461");
		enter(a, R.id.et_jymm, "802461");
		tap(a, R.id.next_btn);
		until(a, R.id.cgyh_area);
		JSONObject mmsz = saved("mmsz");
		// With the box ticked, the fund password ZJMM is saved equal to the trade password, and
		// SFTB is "1".
		assertEquals("802461", mmsz.getString("ZJMM"));
		assertEquals("1", mmsz.getString("SFTB"));
	}

	@Test
	public void depositoryBankIsPickedFromTheGridAndItsAgreementSigned() throws Exception {
		KhlcActivity a = resumeWithCert(SJ, "cgzd");
		tap(a, R.id.next_btn);
		assertEquals(a.getString(R.string.txt_cgyh_tip), alert());
		ViewGroup grid = (ViewGroup) inStep(a, R.id.cgyh_area);
		TextView more = (TextView) inStep(a, R.id.cgyh_more);
		assertEquals(a.getString(R.string.txt_qtyh), more.getText().toString());
		// Grid rows from index 4 on stay hidden until "more" is pressed; pressing it again hides
		// them.
		assertEquals(View.GONE, grid.getChildAt(4).getVisibility());
		more.performClick();
		assertEquals(a.getString(R.string.txt_sqqtyh), more.getText().toString());
		assertEquals(View.VISIBLE, grid.getChildAt(5).getVisibility());
		more.performClick();
		assertEquals(View.GONE, grid.getChildAt(5).getVisibility());

		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("请输入本人工商银行借记卡卡号及密码", texts(dialog().getWindow().getDecorView()).get(0));
		dialog().findViewById(R.id.btn_qr).performClick();
		// A five-digit bank password, so that the six-digit rule fails along with the empty
		// account.
		enter(a, R.id.et_yhmm, "13579");
		tap(a, R.id.next_btn);
		// The missing-agreement alert comes before the field errors are read.
		assertEquals("请认真阅读并勾选存管协议", alert());
		assertEquals("银行账户不能为空", error(a, R.id.et_yhzh));
		assertEquals("银行账户密码必须为6位数字", error(a, R.id.et_yhmm));

		tap(a, R.id.sfcgxytxt);
		opened().dismiss();
		inStep(a, R.id.sfcgxy).performClick();
		enter(a, R.id.et_yhzh, "6222020200112233445");
		enter(a, R.id.et_yhmm, "135790");
		show(a, "step8-cgzd");
		tap(a, R.id.next_btn);
		signed(a, R.id.hfwj_wj);
		// The saved cgzd step holds the typed account, the agreement code "201" and a signature
		// serial starting "QM".
		JSONObject cgzd = saved("cgzd");
		assertEquals("6222020200112233445", cgzd.getJSONArray("CGYHSTR").getJSONObject(0).getString("YHZH"));
		assertEquals("201", cgzd.getJSONArray("CGXYSTR").getJSONObject(0).getString("HTXY"));
		assertTrue(cgzd.getJSONArray("CGXYSTR").getJSONObject(0).getString("QMLSH").startsWith("QM"));
	}

	@Test
	public void returnVisitAnswersMustMatchBeforeTheFinalSubmit() throws Exception {
		KhlcActivity a = resumeWithCert(SJ, "hfwj");
		tap(a, R.id.submit_btn);
		// Submitting with nothing answered stops at the first question, with a toast.
		assertEquals("请完成第1题", ShadowToast.getTextOfLatestToast());
		// "B" on question 2 is answered differently from the other four, so the submit gives the
		// answer-mismatch alert.
		answerVisit(a, "A", "B", "A", "A", "A");
		tap(a, R.id.submit_btn);
		waitFor(AppDriver::dialog);
		show(a, "hfwj");
		assertEquals(a.getString(R.string.txt_hfwj_1), alert());
		answerVisit(a, "A", "A", "A", "A", "A");
		tap(a, R.id.submit_btn);
		until(a, R.id.ckjd);
		String yzm = WskhSjyzData.getYzm(SJ).getJsonObject().getString("yzm");
		// After the final submit, the code check returns the applicant's form under "khbdinfo".
		assertEquals("李明", WskhSjyzData.checkYzm(SJ, yzm).getJsonObject().getJSONObject("khbdinfo").getString("KHXM"));
	}

	@Test
	public void resultPageLeadsToTheProgressScreen() throws Exception {
		KhlcActivity a = resumeWithCert(SJ, "hfwj");
		answerVisit(a, "A", "A", "A", "A", "A");
		tap(a, R.id.submit_btn);
		until(a, R.id.ckjd);
		assertTrue(show(a, "sqjg").contains(a.getString(R.string.txt_khsqtjcg)));
		tap(a, R.id.ckjd);
		Activity jd = follow(a);
		assertTrue(jd instanceof KhjdActivity);
		idle(jd);
		assertTrue(show(jd, "khjd").contains("已开户,上海A股账户未指定交易"));
	}

	/** The whole wizard through the UI: a new applicant from the phone check to the result page, then home. */
	@Test
	public void newApplicantGoesThroughTheWholeWizard() throws Exception {
		KhlcActivity a = loginNew("13600136000");
		passFront(a);
		passMiddle(a);
		passBack(a);
		// After the back steps, the server holds "khbd" for the new applicant.
		assertTrue(kept("13600136000").has("khbd"));
		tap(a, R.id.fhsy);
		KhlcActivity home = (KhlcActivity) follow(a);
		assertEquals(0, shownStep(home));
		assertTrue(a.isFinishing());
	}
}
