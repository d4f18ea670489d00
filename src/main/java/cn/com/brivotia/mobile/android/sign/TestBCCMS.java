/*
 * Signs the bytes of "1" into a CMS SignedData with Bouncy Castle and prints its DER encoding as
 * Base64. The signing key and certificate come from a JKS keystore at Util.JKSNAME.
 */
package cn.com.brivotia.mobile.android.sign;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Base64;

import cn.com.brivotia.mobile.android.util.Util;

public class TestBCCMS {
	static BouncyCastleProvider provider = new BouncyCastleProvider();
	
	public static void main(String[] args) throws Exception
	{
		provider = new BouncyCastleProvider();
		// Registering the provider lets the builders below find it by
		// BouncyCastleProvider.PROVIDER_NAME.
		Security.addProvider(provider);
		testencode();
	}
	 
	public static void testencode() {
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			FileInputStream fis = new FileInputStream(Util.JKSNAME);
			try {
				ks.load(fis, "11111111".toCharArray());
			} finally {
				fis.close();
			}
			Enumeration<String> aliases = ks.aliases(); 
			PrivateKey prik = null;
			X509Certificate signCert = null;
			// Each alias overwrites prik and signCert, so the last entry enumerated is the one
			// that signs.
			while(aliases.hasMoreElements()){
				String alias = aliases.nextElement();
				prik = (PrivateKey) ks.getKey(alias, "11111111".toCharArray());
				signCert = (X509Certificate) ks.getCertificate(alias);
				System.out.println(signCert.getSubjectDN().getName());
			}
			CMSTypedData msg = new CMSProcessableByteArray("1".getBytes()); 
			ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();
			// The list holds only signCert, which becomes the certificates field of the
			// SignedData.
			list.add(signCert);
			Store certs = new JcaCertStore(list);
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			ContentSigner sha1Signer = new JcaContentSignerBuilder("SHA1withRSA").setProvider(BouncyCastleProvider.PROVIDER_NAME).build(prik);
			JcaSignerInfoGeneratorBuilder sigb = new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME).build());
					// A direct signature leaves out signed attributes, so the signature is
					// computed over the content itself.
					sigb.setDirectSignature(true);
			gen.addSignerInfoGenerator(sigb.build(sha1Signer,signCert));
			gen.addCertificates(certs);
			// Passing true encapsulates the content inside the SignedData instead of producing a
			// detached signature.
			ContentInfo ci = gen.generate(msg, true).toASN1Structure();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Writing through DEROutputStream makes the printed bytes DER.
			DEROutputStream derOut = new DEROutputStream(out);
			derOut.writeObject(ci);
			derOut.flush();
			byte[] bs = out.toByteArray();
			System.out.println(new String(Base64.encode(bs)));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
