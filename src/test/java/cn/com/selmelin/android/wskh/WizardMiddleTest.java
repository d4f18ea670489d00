package cn.com.selmelin.android.wskh;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.zhwskh.R;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 6-8: an applicant who has done steps 1 and 2 logs in, resumes at the video witness (step 3),
 * installs the certificate (step 4) and answers the risk questionnaire (step 5).
 */
@RunWith(RobolectricTestRunner.class)
public class WizardMiddleTest {
	/**
	 * Every test logs in with this SJ and reads back the record kept under it; resumeAt starts at
	 * spjz, so steps 1 and 2 count as done.
	 */
	static final String SJ = "13912345678";

	@Before
	public void start() throws Exception {
		AppDriver.startServer();
	}

	@After
	public void stop() throws Exception {
		AppDriver.stopAll();
	}

	/** Job 6: start the video, queue, the agent's verdict, on to the certificate with its application made. */
	@Test
	public void videoWitnessPassesAndRequestsTheCertificate() throws Exception {
		KhlcActivity a = AppDriver.resumeAt(SJ, "spjz");
		assertTrue(AppDriver.show(a, "spjz").contains("请点击发起视频"));
		// The watcher must be added before witness: spjd shows several status texts in turn, and
		// only a listener sees the ones later replaced.
		final List<String> seen = new ArrayList<String>();
		((TextView) a.findViewById(R.id.spjd)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				seen.add(s.toString());
			}
		});
		AppDriver.witness(a);
		assertTrue(seen.contains("视频服务器搜索成功,等待接通视频"));
		assertTrue(seen.contains("您当前排在队列中第1位，预计等待时间1分钟以内，请稍侯，谢谢！"));
		assertTrue(seen.contains("视频接通成功,请不要随意挂断或切换其他界面"));
		assertTrue(AppDriver.show(a, "zsgl").contains("您尚未安装数字证书，请点击安装证书"));

		// The witness result is kept twice, under stepData.spjz and at the top of the record; KHSP
		// and JZR must agree in both places.
		JsonObject u = AppDriver.kept(SJ), spjz = u.getAsJsonObject("stepData").getAsJsonObject("spjz");
		assertTrue(spjz.get("KHSP").getAsString().startsWith("0101"));
		assertEquals(spjz.get("KHSP"), u.get("KHSP"));
		assertEquals(spjz.get("JZR"), u.get("JZR"));
		// STATUS is 1 right after the witness and 2 once the certificate is installed in job 7.
		assertEquals(1, u.getAsJsonObject("cert").get("STATUS").getAsInt());
		assertEquals("zsgl", u.get("currentStep").getAsString());
	}

	/** Job 7: the password dialog, the key and its request, the certificate the server issues, imported. */
	@Test
	public void certificateIsIssuedAndInstalled() throws Exception {
		KhlcActivity a = AppDriver.resumeAt(SJ, "spjz");
		AppDriver.witness(a);
		AppDriver.click(a, R.id.zsaz);
		// The password dialog is polled for, not read at once, because it opens only some time
		// after the click.
		Dialog d = AppDriver.waitFor(AppDriver::dialog);
		List<String> texts = AppDriver.show(a, "zsgl-password");
		assertTrue(texts.contains("数字证书") && texts.contains("请设置数字证书密码"));
		((TextView) d.findViewById(R.id.etmm)).setText("135790");
		((TextView) d.findViewById(R.id.qretmm)).setText("135790");
		d.findViewById(R.id.btn_qr).performClick();
		// The questionnaire showing marks the end of issuing and importing; the record is read
		// only after that.
		AppDriver.waitFor(() -> AppDriver.showing(a, "fxpc"));

		JsonObject u = AppDriver.kept(SJ), cert = u.getAsJsonObject("cert"), zsgl = u.getAsJsonObject("stepData").getAsJsonObject("zsgl");
		assertEquals(2, cert.get("STATUS").getAsInt());
		assertEquals(cert.get("SN"), zsgl.get("SN"));
		assertEquals(cert.get("DN"), zsgl.get("DN"));
		assertNotNull(AndroidSecurity.getInstance(a).getCertId(cert.get("SN").getAsString()));
		assertEquals(View.GONE, a.findViewById(R.id.zsaz).getVisibility());
		// The certificate password must not appear as a value in the default shared preferences.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getAll().containsValue("135790"));
	}

	/** Job 7 with the server gone: each certificate query fails; after its tries the app says so and stops. */
	@Test
	public void certificateQueryFailsAndStops() throws Exception {
		KhlcActivity a = AppDriver.resumeAt(SJ, "spjz");
		AppDriver.witness(a);
		// Stopped after the witness, so the certificate application is already made and only the
		// query and install meet a dead server.
		AppDriver.stopServer();
		AppDriver.click(a, R.id.zsaz);
		assertTrue(AppDriver.show(a, "zsgl-no-server").toString().contains("证书安装失败,请联系客服人员"));
		AppDriver.startServer();
	}

	/** Job 8: the answers score 10+8+8+max(6,8)+4 = 38, the band 35-45 is "成长型", saved with the answers. */
	@Test
	public void riskQuestionnaireScoresAndSaves() throws Exception {
		KhlcActivity a = AppDriver.resumeAt(SJ, "spjz");
		AppDriver.passMiddle(a);

		JsonObject fxpc = AppDriver.kept(SJ).getAsJsonObject("stepData").getAsJsonObject("fxpc");
		assertEquals(38, fxpc.get("SCORE").getAsInt());
		assertEquals("成长型", fxpc.get("FXCSNLMC").getAsString());
		assertEquals("4", fxpc.get("FXCSNL").getAsString());
		assertEquals("1|B;2|C;3|C;4|C,D;5|B", fxpc.get("TMDAC").getAsString());
		assertEquals("1", fxpc.get("WJID").getAsString());
		assertEquals("zqzh", AppDriver.kept(SJ).get("currentStep").getAsString());
	}

	/** Question 4 keeping its lowest score (JSFS 3): C and D score min(6,8) = 6, so 36. */
	@Test
	public void lowestScoreOfSeveralAnswers() throws Exception {
		AppDriver.stopServer();
		// The questionnaire data is served with JSFS 2 changed to 3; the server started by start()
		// is stopped first so this one replaces it.
		AppDriver.startServer(AppDriver.dataWith("step-fxpc.json", "\"JSFS\": 2", "\"JSFS\": 3"));
		AppDriver.passMiddle(AppDriver.resumeAt(SJ, "spjz"));
		assertEquals(36, AppDriver.kept(SJ).getAsJsonObject("stepData").getAsJsonObject("fxpc").get("SCORE").getAsInt());
	}

	/** An unanswered question: the app names it and stays on the questionnaire. */
	@Test
	public void unansweredQuestionIsNamed() throws Exception {
		KhlcActivity a = AppDriver.resumeAt(SJ, "spjz");
		AppDriver.witness(a);
		AppDriver.installCert(a, "135790");
		assertTrue(AppDriver.show(a, "fxpc").contains("3、您的投资经验有多久?"));
		AppDriver.answerRisk(a, "B", "C", "", "C,D", "B");
		assertEquals("请完成第3题", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.showing(a, "fxpc"));
		// A refused questionnaire leaves no fxpc entry in the record.
		assertNull(AppDriver.kept(SJ).getAsJsonObject("stepData").get("fxpc"));
	}
}
