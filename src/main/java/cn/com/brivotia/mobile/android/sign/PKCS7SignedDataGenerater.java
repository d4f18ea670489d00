/*
 * Builds the DER bytes of a PKCS#7 SignedData ContentInfo from the values held in a
 * PKCS7SignedData. It does this by joining encoded pieces with DERUtil.connect and wrapping each
 * body with DERUtil.generateDERCode under a tag: 48 SEQUENCE, 49 SET, 160 context [0], 4 OCTET
 * STRING and 2 INTEGER. Several pieces are cached in fields, and any that is already non-null,
 * from a setter or an earlier call, is reused instead of rebuilt; setParas clears them.
 * generatePKCS7SignedData must fill digestAlgorithm before it calls generateSignerInfo, because
 * the SignerInfo reads that field.
 */
package cn.com.brivotia.mobile.android.sign;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

public class PKCS7SignedDataGenerater extends DERObjectGenerater {
	private PKCS7SignedData paras;
	private byte[] digestAlgorithms;
	private byte[] contentInfo;
	private byte[] certificates;
	private byte[] issuerAndSerialNumber;
	private byte[] digestAlgorithm;
	private byte[] digestEncryptionAlgorithm;
	private byte[] encryptDigest;
	/**
	 * DER INTEGER 1, used as both the SignedData version and the SignerInfo version, so changing
	 * it changes both.
	 */
	private byte[] version = {0x02,0x01,0x01};
	public PKCS7SignedDataGenerater(PKCS7SignedData paras) {
		this.paras = paras;
	}

	public byte[] generatePKCS7SignedData() throws CertificateEncodingException,IOException
	{
		byte[] content = new byte[0];
		
		content = DERUtil.connect(content, version);
		
		if(digestAlgorithm == null){
			digestAlgorithm = generateAlgorithmIdentifier(paras.getDigestAlgOid());
		}
		if(digestAlgorithms == null){
			digestAlgorithms = DERUtil.generateDERCode(49,digestAlgorithm);
		}
		content = DERUtil.connect(content, digestAlgorithms);
		
		// Built only when not cached, as the data-type OID followed by [0] { OCTET STRING content
		// } inside one SEQUENCE; a null content is replaced with an empty array in paras itself,
		// so the caller's object is changed.
		if(contentInfo == null){
			contentInfo = OID_PKCS7_DATA;
			if(paras.getContent() == null){//如果原文为空，添加一个空的原文
				paras.setContent(new byte[0]);
			}
			byte[] plainText = paras.getContent();
			plainText = DERUtil.generateDERCode(4,plainText);
			plainText = DERUtil.generateDERCode(160,plainText);
			contentInfo = DERUtil.connect(contentInfo, plainText);
			contentInfo = DERUtil.generateDERCode(48,contentInfo);
		}
		content = DERUtil.connect(content, contentInfo);
		
		// Certificates are optional: a preset value is used as it is; otherwise each certificate's
		// encoding is joined and wrapped in one [0]. With neither, the field is left out of the
		// SignedData.
		if(certificates != null){
			content = DERUtil.connect(content, certificates);
		}else if(paras.getCerts() != null && paras.getCerts().length > 0){
			certificates = new byte[0];
			java.security.cert.Certificate[] certs = paras.getCerts();
			for(int i = 0;i < certs.length; i++){
				certificates = DERUtil.connect(certificates, certs[i].getEncoded());
			}
			certificates = DERUtil.generateDERCode(160,certificates);
			content = DERUtil.connect(content, certificates);
		}
		
		byte[] signerInfo = generateSignerInfo();
		content = DERUtil.connect(content, signerInfo);
		
		// Wraps the body in the SignedData SEQUENCE, then an explicit [0], then puts the
		// signed-data OID in front and wraps everything in the outer ContentInfo SEQUENCE.
		content = DERUtil.generateDERCode(48,content);
		
		content = DERUtil.generateDERCode(160,content);
		
		content = DERUtil.connect(OID_PKCS7_SIGNEDDATA, content);
		content = DERUtil.generateDERCode(48,content);
		return content;
	}
	
	/**
	 * Produces SET { SEQUENCE { version, issuerAndSerialNumber, digestAlgorithm,
	 * digestEncryptionAlgorithm, OCTET STRING signature } } with a single signer; the
	 * digest-encryption algorithm and signature fields are rebuilt on every call, unlike the
	 * cached ones.
	 */
	private byte[] generateSignerInfo() throws IOException {
		byte[] signerInfo = new byte[0];
		signerInfo = DERUtil.connect(signerInfo, version);
		if(this.issuerAndSerialNumber == null){
			// A ready DER issuer name is preferred, and one is built from the issuer subject
			// through generateDN only when it is absent.
			if(paras.getSignCertIssuerSubjectDer()== null){
				issuerAndSerialNumber = generateDN(paras.getSignCertIssuerSubject());
			}else{
				issuerAndSerialNumber = paras.getSignCertIssuerSubjectDer();
			}
			// toByteArray gives minimal two's complement, which DER INTEGER requires: for example,
			// serial 128 becomes 00 80, so it is not read back as negative.
			byte[] serialNum = paras.getSignCertSN().toByteArray();
			serialNum = DERUtil.generateDERCode(2,serialNum);
			issuerAndSerialNumber = DERUtil.connect(issuerAndSerialNumber, serialNum);
			issuerAndSerialNumber = DERUtil.generateDERCode(48,issuerAndSerialNumber);
		}
		signerInfo = DERUtil.connect(signerInfo, issuerAndSerialNumber);
		signerInfo = DERUtil.connect(signerInfo, digestAlgorithm);
		
		digestEncryptionAlgorithm = generateAlgorithmIdentifier(paras.getDigestEncryptionAlgOid());
		signerInfo = DERUtil.connect(signerInfo, digestEncryptionAlgorithm);
		
		
		encryptDigest = DERUtil.generateDERCode(4,paras.getSignature());
		signerInfo = DERUtil.connect(signerInfo, encryptDigest);
		
		signerInfo = DERUtil.generateDERCode(48,signerInfo);
		signerInfo = DERUtil.generateDERCode(49,signerInfo);
		return signerInfo;
	}

	
	public PKCS7SignedData getParas() {
		return paras;
	}

	/**
	 * Replacing the parameters drops every cached piece so that the next generation reflects the
	 * new values; version is kept as it was.
	 */
	public void setParas(PKCS7SignedData paras) {
		this.paras = paras;
		this.digestAlgorithms = null;
		this.contentInfo = null;
		this.certificates = null;
		this.issuerAndSerialNumber = null;
		this.digestAlgorithm = null;
		this.digestEncryptionAlgorithm = null;
		this.encryptDigest = null;
	}

	public byte[] getDigestAlgorithms() {
		return digestAlgorithms;
	}

	public void setDigestAlgorithms(byte[] digestAlgorithms) {
		this.digestAlgorithms = digestAlgorithms;
	}

	public byte[] getContentInfo() {
		return contentInfo;
	}

	public void setContentInfo(byte[] contentInfo) {
		this.contentInfo = contentInfo;
	}

	public byte[] getCertificates() {
		return certificates;
	}

	public void setCertificates(byte[] certificates) {
		this.certificates = certificates;
	}

	public byte[] getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public void setIssuerAndSerialNumber(byte[] issuerAndSerialNumber) {
		this.issuerAndSerialNumber = issuerAndSerialNumber;
	}

	public byte[] getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(byte[] digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public byte[] getDigestEncryptionAlgorithm() {
		return digestEncryptionAlgorithm;
	}

	public void setDigestEncryptionAlgorithm(byte[] digestEncryptionAlgorithm) {
		this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;
	}

	public byte[] getEncryptDigest() {
		return encryptDigest;
	}

	public void setEncryptDigest(byte[] encryptDigest) {
		this.encryptDigest = encryptDigest;
	}

	public byte[] getVersion() {
		return version;
	}

	public void setVersion(byte[] version) {
		this.version = version;
	}

}
