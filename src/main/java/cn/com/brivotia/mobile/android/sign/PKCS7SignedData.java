/*
 * Holds the parts of a single-signer PKCS#7 SignedData as plain values: the content bytes, the
 * certificate list, the signer's issuer name as DER, its serial number, the digest and signature
 * algorithm OIDs, and the signature. Setters keep the given references as they are. The issuer DN
 * string is read from the first certificate rather than stored.
 */
package cn.com.brivotia.mobile.android.sign;

import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * The parts of a PKCS#7 SignedData with one signer: what PKCS7SignedDataGenerater writes and
 * PKCS7SignedDataParser reads.
 */
public class PKCS7SignedData {
	private byte[] content;
	private Certificate[] certs;
	private byte[] signCertIssuerSubjectDer;
	private BigInteger signCertSN;
	private String digestAlgOid;
	private String digestEncryptionAlgOid;
	private byte[] signature;

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public Certificate[] getCerts() {
		return certs;
	}

	public void setCerts(Certificate[] certs) {
		this.certs = certs;
	}

	public void addCert(Certificate cert) {
		// Each call grows the array by one and appends cert last; when certs is null, a
		// one-element array is started, so the first cert added becomes the signer certificate
		// that getSignCertIssuerSubject reads.
		Certificate[] all = new Certificate[certs == null ? 1 : certs.length + 1];
		if (certs != null)
			System.arraycopy(certs, 0, all, 0, certs.length);
		all[all.length - 1] = cert;
		certs = all;
	}

	/**
	 * The issuer of the signer certificate (the first one in certs), as a DN string in encoding order.
	 */
	public String getSignCertIssuerSubject() {
		// Needs certs to be non-null with an X509Certificate at index 0, or this throws
		// NullPointerException or ClassCastException; unlike signCertIssuerSubjectDer, it is
		// derived from the certificate on each call.
		return X500Name.getInstance(((X509Certificate) certs[0]).getIssuerX500Principal().getEncoded()).toString();
	}

	public byte[] getSignCertIssuerSubjectDer() {
		return signCertIssuerSubjectDer;
	}

	public void setSignCertIssuerSubjectDer(byte[] signCertIssuerSubjectDer) {
		this.signCertIssuerSubjectDer = signCertIssuerSubjectDer;
	}

	public BigInteger getSignCertSN() {
		return signCertSN;
	}

	public void setSignCertSN(BigInteger signCertSN) {
		this.signCertSN = signCertSN;
	}

	public String getDigestAlgOid() {
		return digestAlgOid;
	}

	public void setDigestAlgOid(String digestAlgOid) {
		this.digestAlgOid = digestAlgOid;
	}

	public String getDigestEncryptionAlgOid() {
		return digestEncryptionAlgOid;
	}

	public void setDigestEncryptionAlgOid(String digestEncryptionAlgOid) {
		this.digestEncryptionAlgOid = digestEncryptionAlgOid;
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
}
