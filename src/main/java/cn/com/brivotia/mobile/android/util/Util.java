/*
 * Holds fixed constants shared across the package: a key store file name, a signature algorithm
 * name, a validity period, a seed file name, an alias, and five certificate field selectors. It
 * also formats a Date as text.
 */
package cn.com.brivotia.mobile.android.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 说明:工具类，专项存放与用户无关的属性
 * 
 */
public class Util {
	public static final String JKSNAME = "android.bks";
	public static final String Algorithm = "SHA1WithRSA";
	public static final int ValidateTime = 24;// 验证口令有效期
	public static final String SeedFile = "totp.seed";
	public static final String Alias = "InfosecAlias";
	/**
	 * The five selector codes have the distinct values 1 to 5.
	 */
	public static final int MY_CERT_SUBJECT = 0X01;
	public static final int MY_CERT_ISSUER = 0X02;
	public static final int MY_CERT_NOTBEFORE = 0X03;
	public static final int MY_CERT_NOTAFTER = 0X04;
	public static final int MY_CERT_SERIALNUMBER = 0X05;

	/**
	 * Builds a new SimpleDateFormat on every call, so concurrent callers never share one
	 * formatter; output uses the default time zone.
	 */
	public static String dateFormat(Date date){
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = sdf.format(date);
		return dateStr;
	}
}
