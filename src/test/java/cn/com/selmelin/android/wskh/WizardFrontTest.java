/*
 * Tests the first three wizard steps against the stub server: phone and code check, ID images and
 * basic data. Each test runs on a server started in start() and stopped in stop(). Most begin at
 * step 1 through AppDriver.loginNew. The checks use the activity's views, the app's error texts
 * and what the server stored per applicant, reached by user() and AppDriver.server.files.
 * submitted() builds an applicant who has finished, through the same data calls the app uses: it
 * saves all nine steps, gets a certificate issued for a freshly made key, and commits.
 */
package cn.com.selmelin.android.wskh;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selmelin.android.wskh.module.khjd.ui.KhjdActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.zhwskh.R;

import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 3-5, the front of the wizard against the back-end replacement: the phone check (step 0), the
 * ID images (step 1) and the basic data (step 2).
 */
@RunWith(RobolectricTestRunner.class)
public class WizardFrontTest {
	@Before
	public void start() throws Exception {
		AppDriver.startServer();
	}

	@After
	public void stop() throws Exception {
		AppDriver.stopAll();
	}

	/** Job 3: the code from the server and from the SMS; new goes on, resumes after a restart; submitted goes to progress. */
	@Test
	public void phoneCheck() throws Exception {
		KhlcActivity a = (KhlcActivity) AppDriver.launch();
		AppDriver.type(a, R.id.et_sjh, "13800000001");
		AppDriver.click(a, R.id.btn_yzm);
		TextView yzm = (TextView) a.findViewById(R.id.et_yzm);
		// The code arrives in the field by itself after the request; six characters mark that it
		// has come.
		AppDriver.waitFor(() -> yzm.length() == 6);
		assertEquals(a.getString(R.string.txt_yzmfs), ShadowToast.getTextOfLatestToast());
		String code = yzm.getText().toString();
		yzm.setText("");
		// After the field is cleared, the code comes back only by being read from an SMS sent from
		// the app's configured number.
		AppDriver.sms(a, a.getString(R.string.sms_number), code + "(网上开户验证码,5分钟内有效)");
		assertEquals(code, yzm.getText().toString());
		AppDriver.show(a, "sjyz");
		AppDriver.click(a, R.id.next_btn);
		AppDriver.waitFor(() -> AppDriver.shown(a, R.id.yxlb));
		AppDriver.passImages(a);
		// After the images step, the server's current step for this applicant is "jbzl".
		assertEquals("jbzl", user("13800000001").get("currentStep").getAsString());

		// A second launch with the same number resumes at basic data instead of starting over.
		KhlcActivity again = (KhlcActivity) AppDriver.launch();
		AppDriver.login(again, "13800000001");
		AppDriver.waitFor(() -> AppDriver.shown(again, R.id.et_khxm));
		AppDriver.show(again, "sjyz-resumed");

		submitted("13800000002");
		KhlcActivity done = (KhlcActivity) AppDriver.launch();
		AppDriver.login(done, "13800000002");
		// The lambda skips any dialog without the etmm field, so the wait ends only on the
		// password dialog of the submitted applicant.
		Dialog password = AppDriver.waitFor(() -> {
			Dialog d = AppDriver.dialog();
			return d != null && d.findViewById(R.id.etmm) != null ? d : null;
		});
		((EditText) password.findViewById(R.id.etmm)).setText("135790");
		((EditText) password.findViewById(R.id.qretmm)).setText("135790");
		password.findViewById(R.id.btn_qr).performClick();
		Activity khjd = AppDriver.follow(done);
		assertTrue(khjd instanceof KhjdActivity);
		AppDriver.idle(khjd);
		List<String> progress = AppDriver.show(khjd, "khjd");
		assertTrue(progress.contains("李四") && progress.contains("已开户,上海A股账户未指定交易"));
	}

	/** The app's own messages: no code can be asked for an empty phone number, and a wrong code is refused. */
	@Test
	public void emptyPhoneAndWrongCode() throws Exception {
		KhlcActivity a = (KhlcActivity) AppDriver.launch();
		// With an empty phone number the code button is disabled.
		assertFalse(a.findViewById(R.id.btn_yzm).isEnabled());
		AppDriver.click(a, R.id.next_btn);
		assertEquals("手机号码不能为空", error(a, R.id.et_sjh));
		AppDriver.type(a, R.id.et_sjh, "13800000003");
		AppDriver.click(a, R.id.btn_yzm);
		TextView yzm = (TextView) a.findViewById(R.id.et_yzm);
		AppDriver.waitFor(() -> yzm.length() == 6);
		// Only the last digit changes: "0" becomes "1" and any other digit becomes "0" (for
		// example "123457" becomes "123450"), so the code is always wrong.
		yzm.setText(yzm.getText().toString().substring(0, 5) + (yzm.getText().charAt(5) == '0' ? '1' : '0'));
		AppDriver.click(a, R.id.next_btn);
		assertTrue(AppDriver.show(a, "sjyz-wrong").contains("验证码错误或已过期"));
		// A refused code keeps the applicant on step 0.
		assertTrue(AppDriver.shown(a, R.id.et_sjh));
	}

	/** Job 4: the images the server lists, by camera and album, compressed and uploaded; the agreement; then step 2. */
	@Test
	public void idImages() throws Exception {
		KhlcActivity a = AppDriver.loginNew("13800000004");
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.yxlb);
		// Each row yields its name followed by its button text.
		assertEquals(Arrays.asList("身份证正面", "拍照", "身份证反面", "拍照", "本人头像", "拍照"), AppDriver.texts(rows));
		AppDriver.click(a, R.id.next_btn);
		assertTrue(AppDriver.show(a, "yxcj-none").toString().contains("身份证正面未上传\n身份证反面未上传\n本人头像未上传"));
		AppDriver.dialog().dismiss();

		AppDriver.takePhoto(a, rows.getChildAt(0), false);
		AppDriver.takePhoto(a, rows.getChildAt(1), false);
		AppDriver.takePhoto(a, rows.getChildAt(2), true);
		// Every button reads "重新拍照" once its image is taken.
		assertEquals(Arrays.asList("身份证正面", "重新拍照", "身份证反面", "重新拍照", "本人头像", "重新拍照"), AppDriver.texts(rows));
		JSONArray kept = new JSONArray(user("13800000004").getAsJsonObject("stepData").getAsJsonObject("yxcj").get("YXSTR").toString());
		assertEquals(3, kept.length());
		for (int i = 0; i < kept.length(); i++) {
			byte[] jpeg = AppDriver.server.files.get(kept.getJSONObject(i).getString("FILEPATH"));
			// Each uploaded JPEG is looked up by its FILEPATH and must decode with a width of at
			// most 800 pixels.
			assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() <= 800);
		}

		AppDriver.click(a, R.id.tv_khxz);
		AppDriver.waitFor(AppDriver::dialog);
		assertTrue(AppDriver.show(a, "yxcj-agreement").contains("网上开户数字证书责任书"));
		AppDriver.dialog().dismiss();
		AppDriver.click(a, R.id.next_btn);
		assertTrue(AppDriver.show(a, "yxcj-unticked").contains(a.getString(R.string.txt_khxz_tip)));
		AppDriver.dialog().dismiss();
		a.findViewById(R.id.cb_khxz).performClick();
		AppDriver.click(a, R.id.next_btn);
		AppDriver.waitFor(() -> AppDriver.shown(a, R.id.et_khxm));
		// Ticking the agreement stores it under code "101".
		assertEquals("101", user("13800000004").getAsJsonObject("stepData").getAsJsonObject("yxcj")
				.getAsJsonArray("XYSTR").get(0).getAsJsonObject().get("HTXY").getAsString());
	}

	/** Job 4 with an image the server marks optional (BX 0): left out, the applicant goes on to step 2. */
	@Test
	public void optionalImageMayBeLeftOut() throws Exception {
		AppDriver.stopServer();
		// A fourth image type with BX 0 is added after the last required one.
		AppDriver.startServer(AppDriver.dataWith("step-yxcj.json", "\"本人头像\", \"BX\": 1}", "\"本人头像\", \"BX\": 1}, {\"YXLX\": 37, \"YXLXMC\": \"户口本\", \"BX\": 0}"));
		KhlcActivity a = AppDriver.loginNew("13800000006");
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.yxlb);
		// Only the three required rows get images; the optional fourth is left out.
		for (int i = 0; i < 3; i++) {
			AppDriver.takePhoto(a, rows.getChildAt(i), false);
		}
		a.findViewById(R.id.cb_khxz).performClick();
		AppDriver.click(a, R.id.next_btn);
		assertFalse(AppDriver.show(a, "yxcj-optional").toString().contains("户口本未上传"));
		AppDriver.waitFor(() -> AppDriver.shown(a, R.id.et_khxm));
	}

	/** Job 5: pickers from the server, the date field, the rules, the confirm dialog, the identity check, save. */
	@Test
	public void basicData() throws Exception {
		KhlcActivity a = AppDriver.loginNew("13800000005");
		AppDriver.passImages(a);
		AppDriver.click(a, R.id.next_btn);
		assertEquals("姓名为必填项", error(a, R.id.et_khxm));

		AppDriver.fillBasics(a);
		// An ID number with a 2015 birth date gives the under-18 error; the 4-digit postcode and
		// 5-digit phone are both too short.
		AppDriver.type(a, R.id.et_zjbh, "110105201501010017");
		AppDriver.type(a, R.id.et_yzbm, "1000");
		AppDriver.type(a, R.id.et_fwrysj, "12345");
		EditText zjyxq = (EditText) a.findViewById(R.id.et_zjyxq);
		// A touch that ends on the date field opens the date picker; a date a year back makes the
		// ID expired.
		zjyxq.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		DatePickerDialog date = (DatePickerDialog) AppDriver.waitFor(AppDriver::dialog);
		date.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 1, 0, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(a);
		AppDriver.click(a, R.id.next_btn);
		AppDriver.show(a, "jbzl-rules");
		assertEquals("未满十八周岁的中国公民不允许开立证券账户", error(a, R.id.et_zjbh));
		assertEquals("请使用在有效期内的本人身份证办理开户", error(a, R.id.et_zjyxq));
		assertEquals("邮政编码不合法", error(a, R.id.et_yzbm));
		assertEquals("手机格式不合法", error(a, R.id.et_fwrysj));

		AppDriver.fillBasics(a);
		// This number and the next differ only in the final check digit: 0 fails the checksum, 8
		// passes.
		AppDriver.type(a, R.id.et_zjbh, "110105198001011230");
		AppDriver.click(a, R.id.next_btn);
		assertEquals("身份证校验码错误，不是合法的身份证号码", error(a, R.id.et_zjbh));

		AppDriver.type(a, R.id.et_zjbh, "110105198001011238");
		a.findViewById(R.id.next_btn).performClick();
		Dialog confirm = AppDriver.waitFor(() -> {
			Dialog d = AppDriver.dialog();
			return d != null && d.findViewById(R.id.btn_qx) != null ? d : null;
		});
		assertTrue(AppDriver.show(a, "jbzl-confirm").contains(a.getString(R.string.txt_qrxxzq)));
		// Cancelling the confirm dialog returns to the form with the data kept.
		confirm.findViewById(R.id.btn_qx).performClick();
		AppDriver.idle(a);
		assertTrue(AppDriver.shown(a, R.id.et_khxm));
		AppDriver.confirmBasics(a);
		AppDriver.show(a, "spjz");
		JsonObject jbzl = user("13800000005").getAsJsonObject("stepData").getAsJsonObject("jbzl");
		// The stored values are joined in the order of the key list to give one string to compare.
		assertEquals("张三|19800101|长期|3|3|0101|北京金融街证券营业部", String.join("|", Arrays.asList("KHXM", "CSRQ", "ZJYXQ", "XL", "ZYDM", "YYB", "YYBMC")
				.stream().map(k -> jbzl.get(k).getAsString()).toArray(String[]::new)));
	}

	private static JsonObject user(String sj) {
		return AppDriver.server.users.get(sj);
	}

	/**
	 * Null when the field has no error; non-breaking spaces become spaces and the ends are
	 * trimmed.
	 */
	private static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString().replace('\u00a0', ' ').trim();
	}

	/** The server's state of an applicant who finished: every step saved, a certificate issued, lastCommit done. */
	private static void submitted(String sj) throws Exception {
		JSONObject jbzl = new JSONObject().put("KHXM", "李四").put("ZJBH", "110105198001011238").put("YYB", "0101");
		JSONObject zqzh = new JSONObject().put("IBY1", "3").put("SQJJZH", "");
		JSONObject cgzd = new JSONObject().put("CGYHSTR", new JSONArray().put(new JSONObject().put("YHDM", "NYYH").put("ZDFS", "2").put("YHMC", "中国农业银行")));
		// Saved in wizard order; jbzl, zqzh and cgzd get content, and the rest are stored as empty
		// objects.
		for (String step : new String[] { "yxcj", "jbzl", "spjz", "zsgl", "fxpc", "zqzh", "mmsz", "cgzd", "hfwj" }) {
			WskhStepData.saveStepData(step, step.equals("jbzl") ? jbzl : step.equals("zqzh") ? zqzh : step.equals("cgzd") ? cgzd : new JSONObject(), sj);
		}
		WskhZssqData.requestCert(sj, "agent01", "room01");
		JSONObject cert = WskhZssqData.queryCert(sj).getJSONObject("certJson");
		KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// A fresh RSA pair gives a PKCS#10 request for CN=test, signed with SHA1withRSA; it is
		// sent DER-encoded in Base64 along with the queried card number and auth code.
		byte[] csr = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=test"), kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA1withRSA").build(kp.getPrivate())).getEncoded();
		WskhZssqData.downCert(cert.getString("CKH"), cert.getString("AUTHCODE"), Base64.getEncoder().encodeToString(csr));
		// The final commit must report success, or the applicant would not count as submitted.
		assertTrue(WskhStepData.commitStep("5", sj).optBoolean("success"));
	}
}
