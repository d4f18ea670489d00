/*
 * Calls the app's data classes directly against an in-process WskhServer loaded from
 * stubs/wskhserver-data, with EasyHttpEngine pointed at it before each test and the server stopped
 * after. login asks the server for a code and submits it, returning the reply keyed by phone
 * number. installCert builds on login and a saved jbzl step to run the whole certificate exchange.
 * The tests cover login, step resume, upload and download, signing, the final commit with the
 * progress query, identity checks and the version check.
 */
package cn.com.selmelin.android.wskh.module;

import static org.junit.Assert.*;

import android.app.Activity;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.module.khjd.data.WskhKhjdData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhJbxxData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhSjyzData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhYxcjData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.version.data.AppVersionData;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import wskhserver.WskhServer;

/** The app's data classes against the back-end replacement, each call as the wizard makes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class BackendDataTest {
	/**
	 * SJ is the phone number every call is keyed on; ZJBH is an identity number the server
	 * accepts, reused in saved step data and in checkSf.
	 */
	static final String SJ = "13800138000", ZJBH = "110105198001011238";
	WskhServer server;

	@Before
	public void start() throws Exception {
		// Port 0 lets the server take a free port, which server.port() then reports to the HTTP
		// engine.
		server = new WskhServer(new File("stubs/wskhserver-data"), 0);
		EasyHttpEngine.initConfig("http://127.0.0.1", String.valueOf(server.port()));
	}

	@After
	public void stop() {
		server.stop();
	}

	JSONObject login() throws Exception {
		// The stub returns the code in its reply, so the test logs in without any SMS.
		String yzm = WskhSjyzData.getYzm(SJ).getJsonObject().getString("yzm");
		return WskhSjyzData.checkYzm(SJ, yzm).getJsonObject();
	}

	void save(String step, String json) throws Exception {
		// Every save must report success, so a failing save stops the test at that step.
		assertTrue(WskhStepData.saveStepData(step, new JSONObject(json), SJ).optBoolean("success"));
	}

	@Test
	public void wrongSmsCodeIsRefusedAndTheRightOneOpensANewApplication() throws Exception {
		String yzm = WskhSjyzData.getYzm(SJ).getJsonObject().getString("yzm");
		// The wrong code is "000000", or "111111" if the real code happens to be "000000", so it
		// can never equal the real one.
		assertFalse(WskhSjyzData.checkYzm(SJ, yzm.equals("000000") ? "111111" : "000000").getJsonObject().optBoolean("success"));
		JSONObject jo = WskhSjyzData.checkYzm(SJ, yzm).getJsonObject();
		// A first login has no khbdinfo, an empty stepData and an empty currentStep under the
		// phone key.
		assertNull(jo.optJSONObject("khbdinfo"));
		assertEquals(0, jo.getJSONObject(SJ).getJSONObject("stepData").length());
		assertEquals("", jo.getJSONObject(SJ).getString("currentStep"));
	}

	@Test
	public void savedStepComesBackAtTheNextLogin() throws Exception {
		login();
		save("jbzl", "{KHXM:'张三',ZJBH:'" + ZJBH + "'}");
		// currentStep is saved apart from the step data, and the next login must return both.
		WskhStepData.saveCurrentStep("spjz", SJ);
		JSONObject me = login().getJSONObject(SJ);
		assertEquals("spjz", me.getString("currentStep"));
		assertEquals("张三", me.getJSONObject("stepData").getJSONObject("jbzl").getString("KHXM"));
	}

	String upload(byte[] jpg) throws Exception {
		// Writes the bytes to a temp file and uploads it; the returned server path is what
		// download takes and what yxcj stores.
		File f = File.createTempFile("compress_", ".jpg");
		Files.write(f.toPath(), jpg);
		return WskhYxcjData.upload(f, SJ, "275", "身份证正面", "101");
	}

	@Test
	public void uploadComesBackByteForByteAndMakesYxcj() throws Exception {
		byte[] jpg = new byte[5000];
		// Seed 1 gives the same 5000 bytes on every run, and arbitrary bytes expose any change
		// made on the way up or down.
		new Random(1).nextBytes(jpg);
		String filepath = upload(jpg);
		URL url = new URL(EasyHttpEngine.getServer() + "/wskh/mobile/main/download?filepath=" + filepath);
		assertArrayEquals(jpg, url.openStream().readAllBytes());
		JSONObject yxcj = login().getJSONObject(SJ).getJSONObject("stepData").getJSONObject("yxcj");
		// Uploading alone creates the yxcj step: its first YXSTR entry holds the path, and the
		// last upload argument comes back as HTXY in XYSTR.
		assertEquals(filepath, yxcj.getJSONArray("YXSTR").getJSONObject(0).getString("FILEPATH"));
		assertEquals("101", yxcj.getJSONArray("XYSTR").getJSONObject(0).getString("HTXY"));
	}

	/** Request, query (STATUS 1), PKCS#10, download and import, as the certificate step does. */
	JSONObject installCert(AndroidSecurity as) throws Exception {
		login();
		save("jbzl", "{KHXM:'张三',ZJBH:'" + ZJBH + "',YYB:'0101'}");
		// The request must be made before the query, which has to report STATUS 1 with the SN, CKH
		// and AUTHCODE used below.
		WskhZssqData.requestCert(SJ, "agent1", "room1");
		JSONObject cert = WskhZssqData.queryCert(SJ).getJSONObject("certJson");
		assertEquals(1, cert.getInt("STATUS"));
		// Line breaks are removed so the Base64 request is sent as one string.
		String p10 = as.getPrivateKey(cert.getString("SN"), "123456").replace("\r\n", "");
		JSONObject down = WskhZssqData.downCert(cert.getString("CKH"), cert.getString("AUTHCODE"), p10);
		assertTrue(as.importCert(down.getString("ZSSJ")));
		// The DN from the download is added so callers have both SN and DN for detachedSign.
		return cert.put("DN", down.getString("DN"));
	}

	@Test
	public void issuedCertificateCarriesItsSerialAndSignaturesAreVerified() throws Exception {
		AndroidSecurity as = AndroidSecurity.getInstance(Robolectric.buildActivity(Activity.class).create().get());
		JSONObject cert = installCert(as);
		String sn = cert.getString("SN"), value = "我已阅读中国工商银行的三方存管协议";
		assertNotEquals("A0000001", sn);
		// The first certificate imported into a fresh store has id "0".
		assertEquals("0", as.getCertId(sn));
		String sign = as.signMessage(value, sn);
		// A valid detached signature gets a non-empty recordid; the same signature over a changed
		// text must be refused.
		assertFalse(WskhZssqData.detachedSign(sn, cert.getString("DN"), value, sign).optString("recordid").isEmpty());
		assertFalse(WskhZssqData.detachedSign(sn, cert.getString("DN"), "我已阅读中国建设银行的三方存管协议", sign).optBoolean("success"));
	}

	@Test
	public void lastCommitMakesTheApplicationThatLoginAndProgressShow() throws Exception {
		JSONObject cert = installCert(AndroidSecurity.getInstance(Robolectric.buildActivity(Activity.class).create().get()));
		// A one-byte upload is enough to create the yxcj step.
		upload(new byte[] { 1 });
		for (String step : new String[] { "spjz", "zsgl", "fxpc", "mmsz", "hfwj" })
			save(step, "{}");
		// Only zqzh and cgzd carry fields; the bank code saved here is read back from the progress
		// query.
		save("zqzh", "{IBY1:'1',SQJJZH:''}");
		save("cgzd", "{CGYHSTR:[{YHDM:'JSYH',YHMC:'中国建设银行',ZDFS:'1',YHZH:'6227000012345678'}]}");
		// After the commit, login returns khbdinfo carrying the identity number and the
		// certificate serial.
		assertTrue(WskhStepData.commitStep("5", SJ).optBoolean("success"));
		JSONObject khbd = login().getJSONObject("khbdinfo");
		assertEquals(ZJBH, khbd.getString("ZJBH"));
		assertEquals(cert.getString("SN"), khbd.getString("SN"));
		JSONObject jd = WskhKhjdData.getKhztxx(SJ);
		assertEquals("张三", jd.getString("khxm"));
		// Both fields start at zero; renewShagzh with gtkhh and GDKH_SHSH from this reply must
		// move zdsx_sh to "1".
		assertEquals(0, jd.getInt("GDKH_SH"));
		assertEquals("0", jd.getString("zdsx_sh"));
		assertEquals("JSYH", jd.getJSONObject("cgyhJson").getString("YHDM"));
		assertTrue(WskhKhjdData.renewShagzh(jd.getString("gtkhh"), jd.getString("GDKH_SHSH")).optBoolean("success"));
		assertEquals("1", WskhKhjdData.getKhztxx(SJ).getString("zdsx_sh"));
	}

	@Test
	public void identityCheckRefusesUnder18AndABadCheckDigit() {
		// ZJBH passes; the second number is refused as under 18, and the third differs from ZJBH
		// only in its final check character.
		assertTrue(WskhJbxxData.checkSf("0", ZJBH, "0101").optBoolean("success"));
		assertFalse(WskhJbxxData.checkSf("0", "110105201501011239", "0101").optBoolean("success"));
		assertFalse(WskhJbxxData.checkSf("0", "110105198001011237", "0101").optBoolean("success"));
	}

	@Test
	public void versionCheckComparesWithLatestAndMinimum() {
		// Version "0.9" is both behind the latest and below the minimum, so it is told to update
		// and refused use; "1.0" has no newer version.
		JSONObject old = AppVersionData.checkVersion("cn.com.selmelin.android.zhwskh", "0.9");
		assertTrue(old.optBoolean("hasNewVersion"));
		assertFalse(old.optBoolean("allowUse"));
		assertFalse(AppVersionData.checkVersion("cn.com.selmelin.android.zhwskh", "1.0").optBoolean("hasNewVersion"));
	}
}
