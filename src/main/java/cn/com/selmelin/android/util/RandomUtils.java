/*
 * Draws random numbers until the lowest four decimal digits, leading zeros included, are all
 * different, then returns the number right-padded with '0'.
 */
package cn.com.selmelin.android.util;

import java.util.Arrays;
import java.util.Random;

public class RandomUtils {
	public static String getRandom(int bound){
		Random random=new Random();
		while(true){
			// Every value below 123 repeats a zero digit, so a bound of 123 or less never returns.
			int nextInt = random.nextInt(bound);
			int number=nextInt;
			int[] digits=new int[4];
			for(int i=0;i<digits.length;i++){
				digits[i]=nextInt%10;
				nextInt=nextInt/10;
			}
			Arrays.sort(digits);
			boolean repeatFlag=false;
			for(int i=1;i<digits.length;i++){
				if(digits[i-1]==digits[i]){
					repeatFlag=true;
					break;
				}
			}
			if(!repeatFlag){
				// 123 becomes "1230". A value with five or more digits is returned without
				// padding.
				return flushLeft('0', 4, number+"");
			}
		}
	}
	
	// Left-aligns the content, padding with c on the right up to the given length
	private static String flushLeft(char c, long iLength, String sTemp) {
		String sRet = "";
		if (sTemp.length() <= iLength) {
			for (int i = 0; i < iLength - sTemp.length(); i++) {
				sRet += c;
			}
		}
		return sTemp + sRet;
	}
}
