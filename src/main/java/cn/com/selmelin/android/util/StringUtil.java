/*
 * Measures and truncates strings, counting a char above 0x100 as two units and any other char as
 * one. It also encodes text as digits: three per char, then each adjacent pair of digits swapped.
 */
package cn.com.selmelin.android.util;

/**
 * 
 * 截取字符串,中文算两个,英文和数字算一个,截取到n个
 * 
 */
public class StringUtil {
	public static String subStr(String value, int enLen) {
		// The byte-length test only decides whether to scan. The loop counts units, so "ab中c" with
		// enLen 3 reaches 1, 2, then 4 at 中 and gives "ab", never half a wide char.
		if (value.getBytes().length > enLen) {
			StringBuffer sb = new StringBuffer();
			int len = 0;
			char[] charArray = value.toCharArray();
			for (int i = 0; i < charArray.length; i++) {
				if (charArray[i] > 0x100) {
					len += 2;
				} else {
					len++;
				}
				if (len > enLen) {
					break;
				}
				sb.append(charArray[i]);
			}
			value = sb.toString();
		}
		return value;
	}

	public static int getEnLen(String value) {
		int len = 0;
		char[] charArray = value.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] > 0x100) {
				len += 2;
			} else {
				len++;
			}
		}
		return len;
	}

	/**
	 * 交换每组2个
	 */
	public static String[] jodh(String value) {
		String[] split = (" " + value.trim()).split(""); // the blank is the empty first part split("") no longer gives
		String[] letters = new String[split.length - 1];
		for (int i = 1; i < split.length; i++) {
			letters[i - 1] = split[i];
		}
		// Swapping pairs undoes itself: "abcde" becomes b,a,d,c,e, and swapping again restores it.
		// A blank value gives an empty array.
		for (int i = 0; i < letters.length; i++) {
			if (i % 2 == 0 && i < letters.length - 1) {
				String temp = letters[i];
				letters[i] = letters[i + 1];
				letters[i + 1] = temp;
			}
		}
		return letters;
	}

	/**
	 * 将ascii字符转为字符串
	 */
	public static String asciiToString(String value) {
		String[] data = jodh(value);
		StringBuffer sbu = new StringBuffer();
		// Needs a digit count that is a multiple of three. "A" encodes to "065", swapped to "605";
		// decoding swaps back and parses 65.
		for (int i = 0; i < data.length; i += 3) {
			sbu.append((char) Integer.parseInt(data[i] + data[i + 1]
					+ data[i + 2]));
		}
		return sbu.toString();
	}

	/**
	 * 将字符串转为ascii字符
	 */
	public static String stringToAscii(String value) {
		char[] chars = value.toCharArray();
		String asciiStr = "";
		String jodhStr = "";
		for (int i = 0; i < chars.length; i++) {
			String temp = String.valueOf((int) chars[i]);
			// Only codes from 10 to 999 give exactly three digits, the width asciiToString reads.
			if (temp.length() == 3) {
				asciiStr += temp;
			} else {
				asciiStr += "0" + temp;
			}
		}
		String[] strings = jodh(asciiStr);
		for (int i = 0; i < strings.length; i++) {
			jodhStr += strings[i];
		}
		return jodhStr;
	}
}
