package cn.com.brivotia.mobile.android.sign;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Base of the DER builders: the PKCS#7 content type OIDs as whole TLVs, and the algorithm
 * identifier and name encodings.
 */
public abstract class DERObjectGenerater {
	/** OID 1.2.840.113549.1.7.1 (data), tag and length included. */
	protected static final byte[] OID_PKCS7_DATA = {0x06,0x09,0x2A,(byte)0x86,0x48,(byte)0x86,(byte)0xF7,0x0D,0x01,0x07,0x01};
	/** OID 1.2.840.113549.1.7.2 (signedData), tag and length included. */
	protected static final byte[] OID_PKCS7_SIGNEDDATA = {0x06,0x09,0x2A,(byte)0x86,0x48,(byte)0x86,(byte)0xF7,0x0D,0x01,0x07,0x02};

	/**
	 * SEQUENCE { OID, NULL }.
	 */
	public byte[] generateAlgorithmIdentifier(String oid) throws IOException {
		// The parameters are always an explicit NULL, whatever the OID; the IOException comes from
		// encoding.
		return new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid), DERNull.INSTANCE).getEncoded();
	}

	/**
	 * The DER X.500 Name of a DN string such as "CN=user,O=example,C=CN".
	 */
	public byte[] generateDN(String dn) throws IOException {
		// Parsed with BouncyCastle's default X.500 style; the example string gives three RDNs: CN,
		// O and C.
		return new X500Name(dn).getEncoded();
	}
}
