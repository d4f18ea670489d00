/*
 * Validates an identity card number in order: length, character pattern, birth date, and for 18
 * characters a weighted checksum. Returns the first failing step's message, or an empty string
 * when every step passes.
 */
package cn.com.selmelin.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验
 */
public class CheckIdCard {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 校验身份证号码
	 * 
	 * @return 有效时返回""，否则返回错误提示
	 */
	public static String chekIdCard(String idCard) {
		// A null idCard throws NullPointerException here.
		int len = idCard.length();
		if (len != 15 && len != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		if (!idCard.matches(len == 15 ? "\\d{15}" : "\\d{17}[0-9Xx]")) {
			return "身份证15位号码都应为数字，18位号码除最后一位外都应为数字";
		}
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
			// Not lenient, so a month 13 or a 30 February is refused rather than rolled over.
			fmt.setLenient(false);
			// Only future dates are refused; any past date is accepted, with no lower bound.
			if (fmt.parse(getBirthday(idCard, len)).after(new Date())) {
				return "身份证生日不在有效范围";
			}
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		if (len == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Each of the first 17 digits is multiplied by its weight; sum % 11 then indexes
				// CHECK_CODES, so a remainder of 2 expects 'X' (compared upper-cased).
				sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
			}
			if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
				return "身份证校验码错误，不是合法的身份证号码";
			}
		}
		return "";
	}

	/**
	 * 取出生日期
	 * 
	 * @return yyyyMMdd格式的出生日期，长度不是15或18时返回""
	 */
	public static String getBirthday(String idCard, int len) {
		if (len == 18) {
			return idCard.substring(6, 14);
		}
		if (len == 15) {
			// 15-digit numbers hold a two-digit year at offset 6, which is read as 19xx.
			return "19" + idCard.substring(6, 12);
		}
		return "";
	}
}
