/*
 * Reads a DER-encoded PKCS#7 SignedData back into a PKCS7SignedData by walking nested DERSegment
 * views and dispatching on each element's tag. The content comes from the encapsulated
 * ContentInfo, and certificates are decoded with a CertificateFactory. The first SignerInfo is
 * passed to parseSignerInfo, which fills in the issuer, serial number, algorithm OIDs and
 * signature.
 */
package cn.com.brivotia.mobile.android.sign;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class PKCS7SignedDataParser {
	public static PKCS7SignedData parse(byte[] pkcs7,String provider) throws NoSuchProviderException, CertificateException{
		PKCS7SignedData p7sd = new PKCS7SignedData();
		DERSegment dseg = new DERSegment(pkcs7);
		//sequence
		//{2.16.840.1.113549.1.7.2}
		//explicit 0
		//sequence
		//1
		//set
		//sequence
		//{1.2.840.113549.1.7.1}
		//explicit 0
		//octstr
		dseg = dseg.getInnerDERSegment().getDERSegment(1).getInnerDERSegment().getInnerDERSegment().subDERSegment(2);
		while(dseg.hasMoreDERSegment()){
			DERSegment tmpseg = dseg.nextDERSegment();
			// The tag is masked with 0xFF so that values such as 160 compare as unsigned; elements
			// with any other tag are skipped.
			switch(tmpseg.getType()&0xFF){
				case 48:p7sd.setContent(tmpseg.getInnerDERSegment().getDERSegment(1).getInnerDERSegment().getInnerData());break;
				// Only the first SignerInfo in the set is read.
				case 49:tmpseg = tmpseg.getInnerDERSegment().getDERSegment(0);parseSignerInfo(p7sd,tmpseg);break;
				
				case 160: 
					tmpseg = tmpseg.getInnerDERSegment();
					CertificateFactory cf = null;
					if(provider == null){
						cf = CertificateFactory.getInstance("X.509");
					}else{
						// The "INFOSEC" provider is asked for the "X.509FX" certificate type, and
						// any other named provider for "X.509".
						cf = CertificateFactory.getInstance(provider.equals("INFOSEC")?"X.509FX":"X.509",provider);
					}
					while(tmpseg.hasMoreDERSegment()){
						DERSegment cert = tmpseg.nextDERSegment();
						p7sd.addCert(cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded())));
					}
					break;
			}
		}
		return p7sd;
	}
	
	private static void parseSignerInfo(PKCS7SignedData p7sd,DERSegment seg) {
		seg = seg.getInnerDERSegment();
		//sequence
		//version
		//sequence
		//sequence
		//name
		//serial number
		//sequence
		//{1.3.14.3.2.26}
		//sequence
		//{1.2.840.113549.1.1.1}
		//octstr
		DERSegment segment = seg.subDERSegment(1);
		// Counts SEQUENCE elements only, so position 0 is issuerAndSerialNumber, 1 is the digest
		// algorithm and 2 is the digest-encryption algorithm; elements with other tags do not
		// advance it.
		int i = 0;
		while(segment.hasMoreDERSegment()){
			DERSegment tmpseg = segment.nextDERSegment();
			switch(tmpseg.getType()&0xFF){
				case 48:
					switch(i){
						case 0:tmpseg = tmpseg.getInnerDERSegment();
							   DERSegment issuer = tmpseg.nextDERSegment();
							   p7sd.setSignCertIssuerSubjectDer(issuer.getEncoded());	
							   DERSegment num = tmpseg.nextDERSegment();
							   // Reads the bytes as two's complement, the inverse of the
							   // toByteArray call used when generating.
							   p7sd.setSignCertSN(new BigInteger(num.getInnerData()));	
								break;
						case 1:tmpseg = tmpseg.getInnerDERSegment().getDERSegment(0);p7sd.setDigestAlgOid(DERUtil.ASN12OID(tmpseg.getInnerData()));break;
						case 2:tmpseg = tmpseg.getInnerDERSegment().getDERSegment(0);p7sd.setDigestEncryptionAlgOid(DERUtil.ASN12OID(tmpseg.getInnerData()));break;
					}
					i++;
					break;
				case 4:p7sd.setSignature(tmpseg.getInnerData());break;
			}
		}
	}
}
