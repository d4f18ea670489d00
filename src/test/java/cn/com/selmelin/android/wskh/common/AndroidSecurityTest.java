/*
 * Exercises AndroidSecurity under Robolectric for both values of the static CertType field. On the
 * INFOSEC path it makes a PKCS#10 request, imports a certificate issued for it and looks up the
 * certificate id by serial. On the ITRUST path it expects the licence to be refused and every call
 * to fail. CertType is static shared state, so tearDown puts INFOSEC back after each test and a
 * test that switches it cannot leak into the next.
 */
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
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidSecurityTest {
	/**
	 * JUnit builds a new test instance per method, so each test gets its own freshly created
	 * activity.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).create().get();

	@After
	public void tearDown() {
		AndroidSecurity.CertType = AndroidSecurity.INFOSEC;
	}

	@Test
	public void infosecCertIdMatchesTheImportedSerialOnly() throws Exception {
		AndroidSecurity as = AndroidSecurity.getInstance(activity);
		// The request returned for a serial and password is what InfosecAndroidSecurityTest.issue
		// turns into a certificate that importCert accepts.
		String p10 = as.getPrivateKey("SN", "123456");
		assertTrue(as.importCert(InfosecAndroidSecurityTest.issue(p10, new X509Certificate[1])));
		// The lookup matches the exact serial only: a serial differing in its last character
		// yields null, not another id.
		assertEquals("0", as.getCertId("1234ABCD"));
		assertNull(as.getCertId("1234ABCE"));
	}

	/** No built-in password before the user's, and a 2048-bit key in the request. */
	@Test
	public void infosecRequestTakesTheUsersPasswordAndA2048BitKey() throws Exception {
		// Clearing the static "ifa" field makes getInstance start from nothing, so no password set
		// by an earlier test is still held when the one-argument call runs.
		ReflectionHelpers.setStaticField(InfosecForAndroid.class, "ifa", null);
		AndroidSecurity as = AndroidSecurity.getInstance(activity);
		// With no password given yet, the one-argument overload returns an error text starting
		// "Error Msg" rather than a request.
		assertTrue(as.getPrivateKey("SN").startsWith("Error Msg"));
		// The two-argument result is Base64 DER; BouncyCastle parses it as PKCS#10 and the RSA
		// modulus must be exactly 2048 bits.
		RSAPublicKey key = (RSAPublicKey) new JcaPKCS10CertificationRequest(Base64.decode(as.getPrivateKey("SN", "123456"))).getPublicKey();
		assertEquals(2048, key.getModulus().bitLength());
	}

	@Test
	public void itrusLicenceIsRefusedAndItsCallsFail() throws Exception {
		// CertType is set before getInstance, so the instance is built for ITRUST.
		AndroidSecurity.CertType = AndroidSecurity.ITRUST;
		AndroidSecurity as = AndroidSecurity.getInstance(activity);
		// The licence step logs its outcome, and the test expects that log line to carry
		// ClientForAndroid.ERR_UNLICENSED.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("设置License：" + ClientForAndroid.ERR_UNLICENSED)));
		assertNull(as.getCertId("1234ABCD"));
		assertFalse(as.importCert("MIIB"));
		// With the licence refused, getPrivateKey is expected to throw NullPointerException;
		// fail() catches a call that returns normally.
		try {
			as.getPrivateKey("CN=test");
			fail();
		} catch (NullPointerException e) {
		}
		// signMessage must fail with exactly the shown message for a serial that has no
		// certificate.
		try {
			as.signMessage("text", "1234ABCD");
			fail();
		} catch (Exception e) {
			assertEquals("证书不存在", e.getMessage());
		}
	}
}
