/*
 * Exercises the security wrapper under Robolectric from a key pair made by CreateP10 with pin
 * "pin1" and a certificate that a throwaway CA issues for it and setUp imports. Signatures are
 * verified with Bouncy Castle against that certificate. Failures are checked through the returned
 * strings and the getLastErrnum field. The TOTP and hash helpers are checked against fixed values.
 */
package cn.com.brivotia.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.SystemClock;

import cn.com.brivotia.mobile.android.exception.InfosecAndroidException;
import cn.com.brivotia.mobile.android.otp.TOTPUtil;
import cn.com.brivotia.mobile.android.sign.PKCS7SignedData;
import cn.com.brivotia.mobile.android.sign.PKCS7SignedDataParser;
import cn.com.brivotia.mobile.android.util.HASH;
import cn.com.brivotia.mobile.android.util.Util;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfosecAndroidSecurityTest {
	/**
	 * Serial of the issued certificate; GetSignerCertInfo(5) must show it as the uppercase hex
	 * "1234ABCD".
	 */
	static final BigInteger SERIAL = new BigInteger("1234ABCD", 16);
	/**
	 * getBytes uses the platform charset, which is harmless because every check compares against
	 * these same bytes.
	 */
	static final byte[] DATA = "委托协议".getBytes();
	InfosecAndroidSecurity ias;
	String p10;
	X509Certificate cert;

	/** A test CA issues the PKCS#10's key a certificate; the chain (with the CA) is Base64. */
	public static String issue(String p10, X509Certificate[] out) throws Exception {
		PKCS10CertificationRequest req = new PKCS10CertificationRequest(Base64.decode(p10));
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair ca = kpg.generateKeyPair();
		X500Name caName = new X500Name("CN=Test CA,O=test");
		JcaContentSignerBuilder sb = new JcaContentSignerBuilder("SHA1withRSA").setProvider("BC");
		// Self-signed CA certificate with serial 1, valid from now for one day (86400000 ms).
		byte[] caCert = new JcaX509v3CertificateBuilder(caName, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
				caName, ca.getPublic()).build(sb.build(ca.getPrivate())).getEncoded();
		// Leaf certificate for the request's subject and public key, signed by the CA; notBefore
		// is set 60 s back so it is already valid when imported right after.
		byte[] der = new JcaX509v3CertificateBuilder(caName, SERIAL, new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L),
				req.getSubject(), new org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest(req).getPublicKey()).build(sb.build(ca.getPrivate())).getEncoded();
		CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
		out[0] = (X509Certificate) cf.generateCertificate(new java.io.ByteArrayInputStream(der));
		// The chain is the leaf's DER followed directly by the CA's DER, Base64-encoded as one
		// string.
		byte[] chain = new byte[der.length + caCert.length];
		System.arraycopy(der, 0, chain, 0, der.length);
		System.arraycopy(caCert, 0, chain, der.length, caCert.length);
		return new String(Base64.encode(chain));
	}

	@Before
	public void setUp() throws Exception {
		ias = new InfosecAndroidSecurity(RuntimeEnvironment.getApplication());
		// A new wrapper for each test; CreateP10 returns a Base64 PKCS#10 request for a 1024-bit
		// RSA key under pin1.
		p10 = ias.CreateP10("CN=张三,O=infosec", "SHA1WithRSA", "1024", "pin1");
		X509Certificate[] out = new X509Certificate[1];
		// setUp needs ImportCert to return 00000000, and the leaf comes back through out so tests
		// can compare with it.
		assertEquals("00000000", ias.ImportCert(issue(p10, out), "pin1"));
		cert = out[0];
	}

	static void verify(CMSSignedData cms, X509Certificate cert) throws Exception {
		// Only the first signer is checked, against the issued certificate's key.
		SignerInformation signer = (SignerInformation) cms.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert)));
	}

	@Test
	public void createP10GivesAVerifiableRequestAndRefusesBadArguments() throws Exception {
		PKCS10CertificationRequest req = new PKCS10CertificationRequest(Base64.decode(p10));
		// The request is self-signed, so it verifies with the public key it carries.
		assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(req.getSubjectPublicKeyInfo())));
		// The subject is compared in encoded form, so the DN with its non-ASCII CN must match what
		// X500Principal encodes.
		assertEquals(X500Name.getInstance(new javax.security.auth.x500.X500Principal("CN=张三,O=infosec").getEncoded()), req.getSubject());
		// The returned value is ignored; only the error number this algorithm leaves is checked.
		ias.CreateP10("CN=a,O=b", "SHA256WithRSA", "1024", "pin1");
		assertEquals("10010001", ias.getLastErrnum);
	}

	@Test
	public void importedCertificateReadsBack() {
		// Fields 1 to 5 are subject, issuer, start and end dates formatted by Util.dateFormat, and
		// the serial in hex.
		assertEquals(cert.getSubjectDN().toString(), ias.GetSignerCertInfo(1));
		assertEquals(cert.getIssuerDN().toString(), ias.GetSignerCertInfo(2));
		assertEquals(Util.dateFormat(cert.getNotBefore()), ias.GetSignerCertInfo(3));
		assertEquals(Util.dateFormat(cert.getNotAfter()), ias.GetSignerCertInfo(4));
		assertEquals("1234ABCD", ias.GetSignerCertInfo(5));
	}

	@Test
	public void detachedSignVerifiesOverTheGivenBytes() throws Exception {
		byte[] p7 = Base64.decode(ias.DetachedSign(DATA, "pin1"));
		// The detached PKCS#7 holds no content, so DATA is supplied again for verification.
		verify(new CMSSignedData(new CMSProcessableByteArray(DATA), p7), cert);
	}

	@Test
	public void attachedSignVerifiesAndParsesBack() throws Exception {
		byte[] p7 = Base64.decode(ias.AttachedSign(DATA, "pin1"));
		// The attached form embeds DATA and the certificate, so it verifies from its own bytes.
		verify(new CMSSignedData(p7), cert);
		PKCS7SignedData sd = PKCS7SignedDataParser.parse(p7, null);
		assertArrayEquals(DATA, sd.getContent());
		assertEquals(cert, sd.getCerts()[0]);
		assertEquals(SERIAL, sd.getSignCertSN());
		assertArrayEquals(cert.getIssuerX500Principal().getEncoded(), sd.getSignCertIssuerSubjectDer());
		// SHA-1 digest and rsaEncryption OIDs.
		assertEquals("1.3.14.3.2.26", sd.getDigestAlgOid());
		assertEquals("1.2.840.113549.1.1.1", sd.getDigestEncryptionAlgOid());
		// Equal bytes show RAWSign and the PKCS#7 signature sign the same input with the same key,
		// which works because these RSA signatures are deterministic.
		assertArrayEquals(Base64.decode(ias.RAWSign(DATA, "pin1")), sd.getSignature());
	}

	@Test
	public void wrongPasswordFails() {
		// A wrong PIN yields a string starting "Error Msg:" instead of an exception.
		assertTrue(ias.DetachedSign(DATA, "wrong").startsWith("Error Msg:"));
		assertEquals("10040008", ias.getLastErrnum);
	}

	@Test
	public void changePinThenSignsWithTheNewOne() throws Exception {
		// The expected result for a successful change is "Error Msg:00000000".
		assertEquals("Error Msg:00000000", ias.ChangePIN("pin1", "pin2"));
		verify(new CMSSignedData(Base64.decode(ias.AttachedSign(DATA, "pin2"))), cert);
		// After the change, the old PIN gets the same error number as the wrong PIN in
		// wrongPasswordFails.
		ias.AttachedSign(DATA, "pin1");
		assertEquals("10040008", ias.getLastErrnum);
	}

	/** RFC 6238 SHA-1 vectors (8 digits, 30 s) at twice the time give the last 6 digits with 60 s. */
	@Test
	@Config(instrumentedPackages = "cn.com.brivotia.mobile.android.otp")
	public void totpMatchesRfc6238AtFixedTimes() {
		assertEquals("00000000", ias.writeSeed("3132333435363738393031323334353637383930"));
		// With a 60 s step, 118 s gives counter 1 (118000 / 60000 floored), the same counter 59 s
		// gives at a 30 s step.
		SystemClock.setCurrentTimeMillis(2 * 59 * 1000L);
		assertEquals("287082", ias.getTOTPPassword());
		// Likewise 2 x 1234567890 s and 2 x 2000000000 s at a 60 s step give the counters of the
		// unscaled times at 30 s.
		SystemClock.setCurrentTimeMillis(2L * 1234567890 * 1000);
		assertEquals("005924", ias.getTOTPPassword());
		SystemClock.setCurrentTimeMillis(2L * 2000000000 * 1000);
		assertEquals("279037", ias.getTOTPPassword());
	}

	/** No seed written: no password but an error number; a written hex seed keys the HMAC with exactly its bytes. */
	@Test
	@Config(instrumentedPackages = "cn.com.brivotia.mobile.android.otp")
	public void totpNeedsAWrittenSeedAndUsesItsExactBytes() {
		// Before any writeSeed, getTOTPPassword returns null and leaves error number 20020013.
		SystemClock.setCurrentTimeMillis(2 * 59 * 1000L);
		assertNull(ias.getTOTPPassword());
		assertEquals("20020013", ias.getLastErrnum);
		// The seeds start with a 00 byte and an A0 byte, which a conversion through a number or a
		// signed value would drop or change; expected values come from TOTPUtil with 6 digits and
		// a 60 s step.
		for (String hex : new String[] {"0031323334353637383930", "A031323334353637383930"}) {
			assertEquals("00000000", ias.writeSeed(hex));
			assertEquals(TOTPUtil.generateTOTP(Hex.decode(hex), 6, 60), ias.getTOTPPassword());
		}
	}

	/** A keystore holding only the CA certificate: ChangePIN fails and leaves the file as it was. */
	@Test
	public void changePinFailureKeepsTheKeystoreFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A keystore of the JVM's default type holding only a certificate entry, stored under pin1
		// as android.bks in the app's files directory.
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null, null);
		ks.setCertificateEntry("ca", cert);
		FileOutputStream out = app.openFileOutput("android.bks", 0);
		ks.store(out, "pin1".toCharArray());
		out.close();
		// Snapshot of the file's bytes so the test can check that the failed ChangePIN left them
		// untouched.
		byte[] before = Files.readAllBytes(app.getFileStreamPath("android.bks").toPath());
		assertTrue(ias.ChangePIN("pin1", "pin2").startsWith("Error Msg:"));
		assertEquals("10050004", ias.getLastErrnum);
		assertArrayEquals(before, Files.readAllBytes(app.getFileStreamPath("android.bks").toPath()));
	}

	@Test
	public void hashGivesBase64DigestAndRefusesUnknownAlgorithms() throws Exception {
		// Expected Base64 SHA-1 digest of "abc".
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", HASH.hash("abc", "SHA-1"));
		try {
			// An unknown algorithm name must raise InfosecAndroidException; fail() runs only if it
			// does not.
			HASH.hash("abc", "MD7");
			fail();
		} catch (InfosecAndroidException e) {
		}
	}
}
