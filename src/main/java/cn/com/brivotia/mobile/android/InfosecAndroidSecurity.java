/*
 * Generates keys and certificate requests, imports certificates, signs, hashes, Base64-codes and
 * produces a time-based password, working on two app-private files (a key store and a seed file)
 * opened through the Android Context. The intended order is CreateP10, which creates the key pair
 * and key store. ImportCert then swaps the placeholder chain for the issued one. RAWSign,
 * AttachedSign or DetachedSign then read the key back with the same store password. Every public
 * method except the Base64 helpers and main sets the shared getLastErrnum to "00000000" or an
 * error code, and for caught exceptions returns an "Error Msg:" string instead of throwing.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;

import cn.com.brivotia.mobile.android.otp.TOTPUtil;
import cn.com.brivotia.mobile.android.sign.PKCS7SignedData;
import cn.com.brivotia.mobile.android.sign.PKCS7SignedDataGenerater;
import cn.com.brivotia.mobile.android.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;

import javax.security.auth.x500.X500Principal;

import org.apache.http.util.EncodingUtils;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V1CertificateGenerator;

/**
 * The InfosecAndroidSecurity class
 * This is the integrate class of each function provided by 
 * InfosecAndroidSecurity, includes the interfaces:
 * create p10,
 * import cert,
 * sign,
 * hash,
 * encode,
 * decode.
 * 
 */

public class InfosecAndroidSecurity{

	/**
	 * Used for every file access. The files live in the app's private storage, so all instances
	 * built from the same app share the same seed and key store.
	 */
	private Context context;
	
	/**
	 * 最近一次操作的错误码
	 */	
    public String getLastErrnum;

    
    /**
     * Constructs a new <code>InfosecAndroidSecurity</code> object.
     * <br><br>before do anything, main activity should handle the initail works.
     * <br><br>example:
     * <br><br> .... InfosecAndroidSecurity IAS = new InfosecAndroidSecurity(this);
     * <br><br> .... ......
     * 
     * @param _context the context of main activity
     */
    public InfosecAndroidSecurity(Context _context) {
        // Security.addProvider ignores a provider whose name is already installed, so creating
        // several instances does not register duplicates. CreateP10 also hands its key pair
        // generator a provider object directly.
        Provider provider = new org.bouncycastle.jce.provider.BouncyCastleProvider();
        Security.addProvider(provider);
        context = _context;
	}

    /**
     * 用以将16进制的TOTP种子写入文件保存
     * @param TOTPSeedHEX - TOTP种子的16进制表示
     * @return 成功返回"00000000"，失败则返回错误信息
     */
	public String writeSeed(String TOTPSeedHEX)
	{
		// The BigInteger parse only checks that the text is hexadecimal; the value is discarded
		// and the text itself is written. An empty seed fails the parse with "20010016". A null
		// seed throws NullPointerException, which none of these catch clauses handle. On success
		// the returned string equals getLastErrnum.
		getLastErrnum = "00000000";
        try {
            // validates that the seed is hexadecimal
            new BigInteger(TOTPSeedHEX, 16);
			// MODE_PRIVATE replaces any seed written earlier rather than appending to it.
			FileOutputStream fout = 
				context.openFileOutput(Util.SeedFile, Context.MODE_PRIVATE);
			fout.write(TOTPSeedHEX.getBytes());
			fout.close();
		} catch (FileNotFoundException e1) {
			getLastErrnum = "20010013";
            return "Error Msg:" + e1.getMessage();
		} catch (NumberFormatException e1a) {
			getLastErrnum = "20010016";
            return "Error Msg:" + e1a.getMessage();
		} catch (IOException e) {
			getLastErrnum = "20010008";
            return "Error Msg:" + e.getMessage();
		}
		
		return getLastErrnum;
	}

    /**
     * 用以获取动态口令
     * @return 动态口令；未写入种子时返回null，错误码见getLastErrnum
     */
	public String getTOTPPassword()
	{
		String password = "000000";
        getLastErrnum = "00000000";

        try {
			// available() is taken as the whole file length and filled with a single read, so this
			// relies on writeSeed having stored the short hex text decoded here.
			FileInputStream fis = context.openFileInput(Util.SeedFile);
			int length = fis.available();
			byte[] bytes = new byte[length];
			fis.read(bytes);
			String seedHEX = EncodingUtils.getString(bytes, "UTF-8");
			fis.close();
			
			// 前缀"10"保留前导0字节且不产生符号字节，去掉首字节即为种子的原始字节
			byte[] bArray = new BigInteger("10" + seedHEX, 16).toByteArray();
			byte[] seedBytes = new byte[bArray.length - 1];
			System.arraycopy(bArray, 1, seedBytes, 0, seedBytes.length);
			// The decoded seed bytes are passed with 6 and 60 to TOTPUtil.generateTOTP, and its
			// result is returned as the password.
			password = TOTPUtil.generateTOTP(seedBytes, 6, 60);
		} catch (FileNotFoundException e) {
			// A missing seed file is the one case that returns null, with code "20020013".
			getLastErrnum = "20020013";
			password = null;
		} catch (IOException e) {
		} catch (Exception e) {
		}
		
		return password;
	}
    
    /**
     * 用户可用此方法来生成P10请求
     * @param DN - 请求主题
     *          如"CN=user,OU=product,O=example,C=CN"
     * @param Algorithm  - 签名算法，目前仅支持SHA1WithRSA
     * @param keylength - 生成密钥对的的长度
     *          如：1024/2048
     * @param keyStorePassword - 用以加密印章文件的密码
     * @return 若生成P10成功，返回生成的P10请求；失败返回错误信息，请参考文档。
     *          <br> <br>
     *          example:
     *          <br> <br>
                InfosecAndroidSecurity IAS = new InfosecAndroidSecurity(this);
                String p10 = IAS.CreateP10("CN=user,OU=product,O=example,C=CN", 
                "SHA1WithRSA", "1024", "password_store");
                System.out.println("p10: "+p10);
     *           <br> 
     *          output:
     *          <br> 
     *          p10: ${Encode of Context of P10}
     *          <br> 
     */
    public String CreateP10(String DN, String Algorithm, String keylength, String keyStorePassword) {
    	
		// Rejects with "10010001" any of these: a DN shorter than four trimmed characters, an
		// algorithm other than Util.Algorithm (trimmed, case-insensitive), a key length other than
		// exactly "1024" or "2048" (so " 1024" fails), or an empty password.
		getLastErrnum = "00000000";
    	if(DN == null || DN.trim().length() < 4 || 
    			Algorithm == null || !Algorithm.trim().equalsIgnoreCase(Util.Algorithm) ||
    			(!keylength.equals("1024") && !keylength.equals("2048")) || 
    			keyStorePassword == null || keyStorePassword.trim().length() < 1)
    	{
    		getLastErrnum = "10010001";
    		return "Error Msg:参数错误";
    	}
    	KeyPair pair;
    	
    	Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        			
    	PublicKey pubKey;
        PrivateKey privKey;
        try {
            // Builds an RSA pair of the requested size from a fresh SecureRandom. Any failure here
            // gives "10010007" before anything is written.
            KeyPairGenerator kpgen = KeyPairGenerator.getInstance("RSA", new org.bouncycastle.jce.provider.BouncyCastleProvider());
            kpgen.initialize(Integer.parseInt(keylength), new SecureRandom());
            pair = kpgen.generateKeyPair();
            pubKey = pair.getPublic();
            privKey = pair.getPrivate();
		} catch (Exception e1) {
			getLastErrnum = "10010007";
			return "Error Msg:" + e1.getMessage();
		} 
		X509Certificate cert;
		try {

			// A self-signed version 1 certificate is built because KeyStore.setKeyEntry needs a
			// certificate chain to store a private key. ImportCert later replaces this chain with
			// the issued one.
			X509V1CertificateGenerator certGen = new X509V1CertificateGenerator();
			
			certGen.setSubjectDN(new X509Name(DN));
			certGen.setSerialNumber(new BigInteger("2684354561"));
			long l = (new Date()).getTime();
		    Date startDate = new Date(l);
		    Calendar c = Calendar.getInstance();
		    c.setTime(startDate);
		    // Validity runs one calendar month from now. Calendar clamps the day, so a start on 31
		    // January ends on the last day of February.
		    c.add(Calendar.MONTH, 1);
		    Date endDate = c.getTime();
			certGen.setNotBefore(new Date(l));
		    certGen.setNotAfter(endDate);
			certGen.setPublicKey(pubKey);
			certGen.setIssuerDN(new X509Name("CN=root,O=InfosecMobile"));
			// The same Algorithm string signs this certificate and the request below; a name the
			// provider does not know makes generation fail with "10010002".
			certGen.setSignatureAlgorithm(Algorithm);
			cert = certGen.generateX509Certificate(privKey);
			
		} catch (Exception e2) {
			getLastErrnum = "10010002";
			return "Error Msg:" + e2.getMessage();
		}
		try {
			X509Certificate[] caCertChain = new X509Certificate[] { cert };
			// Starts from a new empty store instead of loading the file, so each CreateP10 call
			// replaces any earlier key and imported chain. keyStorePassword protects both the
			// entry and the file.
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			ks.setKeyEntry(Util.Alias, privKey,keyStorePassword.toCharArray(),caCertChain);

			FileOutputStream fos = context.openFileOutput(Util.JKSNAME, Context.MODE_PRIVATE);
			ks.store(fos,keyStorePassword.toCharArray());
			fos.close();
		} catch (Exception e3) {
			getLastErrnum = "10010003";
			return "Error Msg:" + e3.getMessage();
		}
		byte[] b = null;
		
		try{
		       // The request carries no attributes and is signed with the new private key. The DN
		       // is parsed again here by X500Principal, so a DN that X509Name accepted can still
		       // fail here with "10010099".
		       PKCS10CertificationRequest kpPkcs10 = new PKCS10CertificationRequest(
		                Algorithm,
		                new X500Principal(DN),
		                pair.getPublic(),
		                null,
		                pair.getPrivate());
		       
		       AlgorithmIdentifier sigAlgId = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.840.113549.1.1.5"));
		        // replaces the signature algorithm identifier of the request with sha1WithRSAEncryption
		        Field field = CertificationRequest.class.getDeclaredField("sigAlgId");
		        field.setAccessible(true);
		        field.set(kpPkcs10, sigAlgId);
		   // The DER bytes are returned Base64-encoded. The key store written above stays in place
		   // even if this step fails.
		   b =kpPkcs10.getEncoded();
		   System.out.println(new String(b));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			getLastErrnum = "10010099";
			return "Error Msg:" + ex.getMessage();
		}
    	return new String(Base64.encode(b));
    }

    /**
     * 导入签名证书
     * @param base64cert - 签名证书
     *          入参为：CA签发的证书链的BASE64编码，包括根证书 
     * @param keyStorePassword -印章秘钥
     * @return 成功返回"00000000"，失败返回错误信息
     */
    public String ImportCert(String base64cert, String keyStorePassword) {
		// Requires the key entry under Util.Alias created by CreateP10, in a store protected by
		// this password. The private key is read back and stored again with the new chain, so the
		// key itself does not change.
		getLastErrnum = "00000000";
		if(base64cert == null || base64cert.trim().length() == 0 ||
				keyStorePassword == null || keyStorePassword.trim().length() < 1)
    	{
    		getLastErrnum = "10020001";
    		return "Error Msg:参数错误";
    	}
        try {
        	// Every certificate in the decoded data is parsed in the order CertificateFactory
        	// returns them. KeyStore.getCertificate returns the first element of a key entry's
        	// chain, so the first certificate here becomes the one the signing and info methods
        	// use.
        	ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(base64cert.getBytes()));
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Collection<? extends Certificate> col=cf.generateCertificates(bais);
	        int clen=col.size();
	        X509Certificate[] x509s = new X509Certificate[clen];
	        col.toArray(x509s);
	       
	        KeyStore ks = loadKeyStore(keyStorePassword);
	        
	        // A wrong password fails either at the integrity check in loadKeyStore or at key
	        // recovery here; both end in the generic "10020099".
	        PrivateKey pk = (PrivateKey)ks.getKey(Util.Alias, keyStorePassword.toCharArray());
	        ks.setKeyEntry(Util.Alias, pk, keyStorePassword.toCharArray(), x509s);

			FileOutputStream output = context.openFileOutput(Util.JKSNAME, Context.MODE_PRIVATE);
	        try {
	        	ks.store(output,keyStorePassword.toCharArray());
	        } finally {
	        	// Closing in finally releases the file even when store throws.
	        	output.close();
	        }

		} catch (CertificateParsingException e4) {
			getLastErrnum = "10020012";
			return "Error Msg:" + e4.getMessage();
		} catch (Exception e5) {
			getLastErrnum = "10020099";
			return "Error Msg:" + e5.getMessage();
		}

		return getLastErrnum;
    }

    /**
     * 获取签名者证书信息
     * @param infotype - 指定域的标号,种类如下：
     *          Distinguished Name     1
     *          Issuer Distinguished Name   2
     *          Valid From      3
     *          Expiry Date     4
     *          SerialNumber        5
     * @return 成功:返回对应证书域信息,出错:返回错误码,详情请查看文档
     * 
     */
    public String GetSignerCertInfo(int infotype) {
    	// The store is opened without a password, so certificate fields can be read without the
    	// PIN. Only the first alias is examined; with no aliases the method returns null while
    	// getLastErrnum stays "00000000".
    	String s = null;
		getLastErrnum = "00000000";
    	try {
			KeyStore ks = loadKeyStore(null);
		    Enumeration<String> e = ks.aliases();
		    if(e.hasMoreElements()){
		        String alias = e.nextElement();
		        X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
		        // Any infotype not matching one of the five Util constants returns a message with
		        // "10030001".
		        if(infotype == Util.MY_CERT_ISSUER)
		        {
		        	s = cert.getIssuerDN().toString();
		        }
		        else if(infotype == Util.MY_CERT_NOTAFTER)
		        {
		        	s = Util.dateFormat(cert.getNotAfter());
		        }
		        else if(infotype == Util.MY_CERT_NOTBEFORE)
		        {
		        	s = Util.dateFormat(cert.getNotBefore());
		        }
		        else if(infotype == Util.MY_CERT_SERIALNUMBER)
		        {
		        	// Uppercase hexadecimal without leading zeros, for example serial 255 gives
		        	// "FF".
		        	s = cert.getSerialNumber().toString(16).toUpperCase();
		        }
		        else if(infotype == Util.MY_CERT_SUBJECT)
		        {
		        	s = cert.getSubjectDN().toString();
		        }
		        else
		        	{
		        	getLastErrnum = "10030001";
		        	s = "获取证书参数错误";
		        	}
		     }
		    
		} catch (KeyStoreException e1) {
			getLastErrnum = "10030003";
			s = "Error Msg:" + e1.getMessage();
		} catch (FileNotFoundException e1) {
			getLastErrnum = "10030004";
			s = "Error Msg:" + e1.getMessage();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
            getLastErrnum = "10030005";
            s = "Error Msg:" + e1.getMessage();
		} catch (CertificateException e1) {
			getLastErrnum = "10030006";
			s = "Error Msg:" + e1.getMessage();
		} catch (IOException e1) {
			getLastErrnum = "10030008";
			s = "Error Msg:" + e1.getMessage();
		} catch (Exception e1) {
			getLastErrnum = "10030099";
			s = "Error Msg:" + e1.getMessage();
		}
		
		return s;
    }
    
    /**
     * 获取签名者证书
     * @return 证书或者null
     * 
     */
    public X509Certificate GetSignerCert() {
    	// Same lookup as GetSignerCertInfo but returns the certificate itself. On failure it
    	// returns null, and only getLastErrnum tells the cause.
    	X509Certificate s = null;
		getLastErrnum = "00000000";
    	try {
			KeyStore ks = loadKeyStore(null);
		    Enumeration<String> e = ks.aliases();
		    if(e.hasMoreElements()){
		        String alias = e.nextElement();
		        s = (X509Certificate) ks.getCertificate(alias);
		     }
		    
		} catch (KeyStoreException e1) {
			getLastErrnum = "10030003";
		} catch (FileNotFoundException e1) {
			getLastErrnum = "10030004";
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
            getLastErrnum = "10030005";
		} catch (CertificateException e1) {
			getLastErrnum = "10030006";
		} catch (IOException e1) {
			getLastErrnum = "10030008";
		} catch (Exception e1) {
			getLastErrnum = "10030099";
		}
		
		return s;
    }

    /**
     * 对字节流进行Raw签名
     * @param plaintxt - 被签名的字节流
     * @param keyStorePassword - 签名用印章的密码
     * @return 返回签名后的base64,若需要签名后的字节流以备后用，可调用Base64Decode()进行解码
     */
    public String RAWSign(byte[] plaintxt, String keyStorePassword) {
    	String s=null;
		getLastErrnum = "00000000";
    	try {
    		// Passing the password runs the file integrity check in loadKeyStore. A wrong password
    		// therefore normally fails there as an IOException with "10040008" before the key is
    		// read.
    		KeyStore ks = loadKeyStore(keyStorePassword);
    	    PrivateKey pk = null;
    	    Enumeration<String> aliases = ks.aliases();
    	    // The loop stops at the first key entry, and the certificate is only used for printing
    	    // its subject.
    	    while (aliases.hasMoreElements()) {
    	      String alias = aliases.nextElement();
    	      if (ks.isKeyEntry(alias)) {
    	        pk = (PrivateKey) ks.getKey(Util.Alias, keyStorePassword.toCharArray());

    	        X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
    	        System.out.println(cert.getSubjectDN().toString());
    	    break;
    	      }
    	    }
    	    
			// The result is the bare signature over the bytes with no wrapper; for an RSA
			// signature with a 1024-bit key, 128 bytes become 172 Base64 characters.
			Signature signature = Signature.getInstance(Util.Algorithm);
			signature.initSign(pk);
		    signature.update(plaintxt);
		    byte[] sign = signature.sign();
		    s = new String(Base64.encode(sign));
		} catch (InvalidKeyException e) {
			getLastErrnum = "10040005";
			s = "Error Msg:" + e.getMessage();
		} catch (SignatureException e) {
			getLastErrnum = "10040015";
			s = "Error Msg:" + e.getMessage();
		} catch (KeyStoreException e) {
			getLastErrnum = "10040003";
			s = "Error Msg:" + e.getMessage();
		} catch (FileNotFoundException e) {
			getLastErrnum = "10040004";
			s = "Error Msg:" + e.getMessage();
		} catch (UnrecoverableKeyException e) {
			getLastErrnum = "10040010";
			s = "Error Msg:" + e.getMessage();
		} catch (NoSuchAlgorithmException e) {
			getLastErrnum = "10040005";
			s = "Error Msg:" + e.getMessage();
		} catch (CertificateException e) {
			getLastErrnum = "10040006";
			s = "Error Msg:" + e.getMessage();
		} catch (IOException e) {
			getLastErrnum = "10040008";
			s = "Error Msg:" + e.getMessage();
		} catch (Exception e5) {
			getLastErrnum = "10040099";
			s = "Error Msg:" + e5.getMessage();
		} 
    	
		return s;
    }

    /**
     * 对字节流进行Attached签名
     * @param plaintxt - 被签名字节流
     * @param keyStorePassword - 签名用印章的密码
     * @return  返回签名的base64
     * 如果需要签名后的字节流以备后用，可调用Base64Decode()进行解码
     */
    public String AttachedSign(byte[] plaintxt, String keyStorePassword) {
    	// Attached output carries the signed bytes inside the PKCS7 structure.
    	return Sign(plaintxt, keyStorePassword, true);
    }
    
    /**
     * 对字节流进行Detached签名
     * @param plaintxt - 被签名字节流
     * @param keyStorePassword - 签名用印章的密码
     * @return  返回签名的base64
     * 如果需要签名后的字节流以备后用，可调用Base64Decode()进行解码
     */
    public String DetachedSign(byte[] plaintxt, String keyStorePassword){
    	// Detached output leaves the content out, so a verifier must supply the original bytes.
    	return Sign(plaintxt, keyStorePassword, false);
    }

    /**
     * 生成PKCS7签名，attachedsign为true时包含原文
     * @return  返回签名的base64
     * 如果需要签名后的字节流以备后用，可调用Base64Decode()进行解码
     */
    private String Sign(byte[] plaintxt, String keyStorePassword, boolean attachedsign) {
    	// Shared by AttachedSign and DetachedSign. The signature is computed first and then
    	// packaged with the signer's issuer name and serial number, which let a verifier match the
    	// enclosed certificate.
    	String s=null;
		getLastErrnum = "00000000";
    	try {
    		KeyStore ks = loadKeyStore(keyStorePassword);
    	    PrivateKey pk = null;
    	    X509Certificate cert = null;
    	    Enumeration<String> aliases = ks.aliases();
    	    while (aliases.hasMoreElements()) {
    	      String alias = aliases.nextElement();
    	      if (ks.isKeyEntry(alias)) {
    	        pk = (PrivateKey) ks.getKey(Util.Alias, keyStorePassword.toCharArray());
    	        cert = (X509Certificate) ks.getCertificate(alias);
    	        System.out.println(cert.getSubjectDN().toString());
    	    break;
    	      }
    	    }
    	    
			Signature signature = Signature.getInstance(Util.Algorithm);
			signature.initSign(pk);
		    signature.update(plaintxt);
		    byte[] sign = signature.sign();
		    
			PKCS7SignedData p7sdp = new PKCS7SignedData();
		    p7sdp.setDigestAlgOid("1.3.14.3.2.26");
		    p7sdp.setDigestEncryptionAlgOid("1.2.840.113549.1.1.1");
		    // Only the attached form sets content; otherwise the structure holds just the
		    // signature data and certificate.
		    if (attachedsign) {
		      p7sdp.setContent(plaintxt);
		    }
		    
		    // The certificate read above is the first element of the chain stored by ImportCert,
		    // or the placeholder from CreateP10 if no import happened.
		    p7sdp.setSignCertIssuerSubjectDer(cert.getIssuerX500Principal().getEncoded());
		    p7sdp.setSignCertSN(cert.getSerialNumber());
		    p7sdp.setSignature(sign);
		    // Only the signer's own certificate is included, not the other certificates of the
		    // imported chain.
		    p7sdp.setCerts(new Certificate[]{cert});
		    PKCS7SignedDataGenerater p7sdg = new PKCS7SignedDataGenerater(p7sdp);
		    byte[] p7 = p7sdg.generatePKCS7SignedData();
		    s = new String(Base64.encode(p7));
		} catch (InvalidKeyException e) {
			getLastErrnum = "10040005";
			s = "Error Msg:" + e.getMessage();
		} catch (SignatureException e) {
			getLastErrnum = "10040015";
			s = "Error Msg:" + e.getMessage();
		} catch (KeyStoreException e) {
			getLastErrnum = "10040003";
			s = "Error Msg:" + e.getMessage();
		} catch (FileNotFoundException e) {
			getLastErrnum = "10040004";
			s = "Error Msg:" + e.getMessage();
		} catch (UnrecoverableKeyException e) {
			getLastErrnum = "10040010";
			s = "Error Msg:" + e.getMessage();
		} catch (NoSuchAlgorithmException e) {
			getLastErrnum = "10040005";
			s = "Error Msg:" + e.getMessage();
		} catch (CertificateException e) {
			getLastErrnum = "10040006";
			s = "Error Msg:" + e.getMessage();
		} catch (IOException e) {
			getLastErrnum = "10040008";
			s = "Error Msg:" + e.getMessage();
		} catch (Exception e5) {
			getLastErrnum = "10040099";
			s = "Error Msg:" + e5.getMessage();
		} 
    	
		return s;
    }

    /**
     * 修改签名用印章密码
     * @param oldKeyStorePassword - 待修改的印章密码
     * @param newKeyStorePassword - 新的印章密码
     * @return 成功返回"Error Msg:00000000",失败返回错误信息
     */
    public String ChangePIN(String oldKeyStorePassword, String newKeyStorePassword) {
    	String s=null;
    	// Both passwords must be non-empty after trimming; otherwise it returns the same
    	// "10010001" code that CreateP10 uses for bad parameters.
    	if(oldKeyStorePassword == null || oldKeyStorePassword.trim().length() < 1 ||
    			newKeyStorePassword == null || newKeyStorePassword.trim().length() < 1)
    	{
    		getLastErrnum = "10010001";
    		return "Error Msg:参数错误";
    	}
		getLastErrnum = "00000000";
		try {
    		// The old password is checked at file integrity and again at key recovery. The key and
    		// its full chain are then stored under the new password, which protects both the entry
    		// and the file.
    		KeyStore ks = loadKeyStore(oldKeyStorePassword);
            PrivateKey pk = (PrivateKey)ks.getKey(Util.Alias, oldKeyStorePassword.toCharArray());
            Certificate[] x509s = ks.getCertificateChain(Util.Alias);

    	    ks.setKeyEntry(Util.Alias, pk, newKeyStorePassword.toCharArray(), x509s);
    	    ByteArrayOutputStream buf = new ByteArrayOutputStream();//先写入内存，成功后才覆盖印章文件
    	    ks.store(buf,newKeyStorePassword.toCharArray());
	        FileOutputStream output = context.openFileOutput(Util.JKSNAME, Context.MODE_PRIVATE);//输出流
			try {
				// Only a store that serialized without error reaches the file. Exceptions outside
				// the caught types propagate to the caller.
				output.write(buf.toByteArray());
			} finally {
				output.close();
			}
			// Success carries the same "Error Msg:" prefix as failures, followed by "00000000", so
			// callers tell the cases apart by getLastErrnum.
			s = "Error Msg:" + getLastErrnum;
		} catch (UnrecoverableKeyException e2) {
			getLastErrnum = "10050010";
			s = "Error Msg:" + e2.getMessage();
		} catch (FileNotFoundException e3) {
			getLastErrnum = "10050004";
			s = "Error Msg:" + e3.getMessage();
		} catch (KeyStoreException e4) {
			getLastErrnum = "10050004";
			s = "Error Msg:" + e4.getMessage();
		} catch (NoSuchAlgorithmException e5) {
			getLastErrnum = "10050005";
			s = "Error Msg:" + e5.getMessage();
		} catch (CertificateException e6) {
			getLastErrnum = "10050006";
			s = "Error Msg:" + e6.getMessage();
		} catch (IOException e9) {
			getLastErrnum = "10050099";
			s = "Error Msg:" + e9.getMessage();
		}

    	return s;
    }

    /**
     * 字节流基于Base64的编码
     * @param base64ToBeEncodedTxt - 被编码的字节流
     * @return 编码后对应的字节流
     */
    public byte[] Base64Encode(byte[] base64ToBeEncodedTxt) {
		// Neither Base64 helper touches getLastErrnum, so it still holds the code of the previous
		// operation.
		return Base64.encode(base64ToBeEncodedTxt);
    }

    /**
     * 字节流基于Base64的解码
     * @param base64ToBeDecodedTxt - 被解码的字节流
     * @return 解码后对应的字节流
     */
    public byte[] Base64Decode(byte[] base64ToBeDecodedTxt) {
        return Base64.decode(base64ToBeDecodedTxt);
    }

    /**
     * 字节流先hash，再Base64编码
     * @param plaintxt - 被计算的字节流
     * @return base64(hash(plaintxt))
     */
    public String HashAndBase64Encode(byte[] plaintxt) {
    	String s=null;
		getLastErrnum = "00000000";
    	try {
    		// A SHA-1 digest is always 20 bytes, which Base64 turns into 28 characters.
    		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			messageDigest.update(plaintxt);
			byte[] digest = messageDigest.digest();
		    s = new String(Base64.encode(digest));
		} catch (NoSuchAlgorithmException e) {
			getLastErrnum = "10060005";
			s = "Error Msg:" + e.getMessage();
		} catch (Exception e5) {
			getLastErrnum = "10060099";
			s = "Error Msg:" + e5.getMessage();
		}

        return s;
    }
    
    
    /**
     * 读取印章文件
     * @param password - 印章密码，为null时不校验完整性
     */
    private KeyStore loadKeyStore(String password)
    		throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
    	// Uses the same default store type that CreateP10 writes, so the file format matches. A
    	// missing file throws FileNotFoundException before loading, and the stream is closed even
    	// when load throws.
    	KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
    	FileInputStream fis = context.openFileInput(Util.JKSNAME);
    	try {
    		ks.load(fis, password == null ? null : password.toCharArray());
    	} finally {
    		fis.close();
    	}
    	return ks;
    }

    public static void main(String[] args){
    }
}
