package cn.com.selmelin.android.wskh.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import cn.com.brivotia.mobile.android.InfosecAndroidSecurityTest;

import com.itrus.raapi.implement.ClientForAndroid;

import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidSecurityTest {
	Activity activity = Robolectric.buildActivity(Activity.class).create().get();

	@After
	public void tearDown() {
		AndroidSecurity.CertType = AndroidSecurity.INFOSEC;
	}

	@Test
	public void infosecCertIdMatchesTheImportedSerialOnly() throws Exception {
		AndroidSecurity as = AndroidSecurity.getInstance(activity);
		String p10 = as.getPrivateKey("SN", "123456");
		assertTrue(as.importCert(InfosecAndroidSecurityTest.issue(p10, new X509Certificate[1])));
		assertEquals("0", as.getCertId("1234ABCD"));
		assertNull(as.getCertId("1234ABCE"));
	}

	@Test
	public void itrusLicenceIsRefusedAndItsCallsFail() throws Exception {
		AndroidSecurity.CertType = AndroidSecurity.ITRUST;
		AndroidSecurity as = AndroidSecurity.getInstance(activity);
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("设置License：" + ClientForAndroid.ERR_UNLICENSED)));
		assertNull(as.getCertId("1234ABCD"));
		assertFalse(as.importCert("MIIB"));
		try {
			as.getPrivateKey("CN=test");
			fail();
		} catch (NullPointerException e) {
		}
		try {
			as.signMessage("text", "1234ABCD");
			fail();
		} catch (Exception e) {
			assertEquals("证书不存在", e.getMessage());
		}
	}
}
