/*
 * Computes a time-based one-time password: the current time step is signed with HMAC-SHA1 keyed by
 * the seed, then truncated to a zero-padded decimal string.
 */
package cn.com.brivotia.mobile.android.otp;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 说明:基于时间的动态口令（RFC 6238，HMAC-SHA1）
 */
public class TOTPUtil {
	/**
	 * 说明:计算当前时间的动态口令
	 * @param seed 种子，按原样作为HMAC密钥
	 * @param digits 口令位数
	 * @param periodSeconds 时间步长（秒）
	 * @return 左补0的口令
	 */
	public static String generateTOTP(byte[] seed, int digits, int periodSeconds) {
		// Time step counted in whole periods since the epoch, e.g. 59 s with a 30 s period gives
		// 1; a period of 0 throws ArithmeticException.
		long counter = System.currentTimeMillis() / 1000 / periodSeconds;
		byte[] hash;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(seed, "RAW"));
			hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// The low nibble of the last byte picks an offset from 0 to 15, so the four bytes read
		// always fall inside the 20-byte hash.
		int offset = hash[hash.length - 1] & 0x0F;
		// Masking the top byte with 0x7F keeps binary non-negative; with 6 digits, a binary of
		// 1234 gives "1234", which the loop pads to "001234".
		int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
				| ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
		String otp = Integer.toString(binary % (int) Math.pow(10, digits));
		while (otp.length() < digits) {
			otp = "0" + otp;
		}
		return otp;
	}
}
