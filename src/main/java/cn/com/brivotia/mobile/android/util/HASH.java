package cn.com.brivotia.mobile.android.util;

import cn.com.brivotia.mobile.android.exception.InfosecAndroidException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 说明:获取摘要类
 * 
 */
public class HASH {
	/**
	 * 说明:获取摘要的方法
	 * @param plaintxt 明文数据
	 * @param Algorithm 摘要算法
	 * @return 获取到的摘要数据
	 * @throws InfosecAndroidException
	 */
	public static String hash(String plaintxt, String Algorithm)
			throws InfosecAndroidException {

		// An empty string is returned for SM3 rather than a digest.
		String result = "";
		
		MessageDigest messageDigest = null;

		// SM3 is not supported here and yields an empty digest
		if(Algorithm.equalsIgnoreCase("SM3")){
			return result;
		}
		
		// Any algorithm name MessageDigest does not know becomes InfosecAndroidException; a null
		// name fails earlier, at equalsIgnoreCase.
		try {
			messageDigest = MessageDigest.getInstance(Algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new InfosecAndroidException("无效算法");
		}
		// Input bytes use the platform default charset, so non-ASCII text may hash differently
		// across devices.
		messageDigest.update(plaintxt.getBytes());
		byte[] digest = messageDigest.digest();
		result = Base64.encode(digest);
		return result;
	}
}
