/*
 * Wraps the Bouncy Castle Base64 encoder, turning Strings into bytes with the platform default
 * charset and back into Strings.
 */
package cn.com.brivotia.mobile.android.util;

public class Base64 {

	public static String encode(String plaintxt){
		return new String(org.bouncycastle.util.encoders.Base64.encode(plaintxt.getBytes()));
	}
	
	public static String encode(byte[] plaintxt){
		return new String(org.bouncycastle.util.encoders.Base64.encode(plaintxt));
	}
	
	public static byte[] decode(String plaintxt){
		return org.bouncycastle.util.encoders.Base64.decode(plaintxt.getBytes());
	}
}
