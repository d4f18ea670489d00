package cn.com.brivotia.mobile.android.sign;

import java.util.Arrays;

/**
 * DER helpers: concatenation, TLV building and OID decoding.
 */
public class DERUtil {
	/**
	 * A new array a followed by b; neither input is changed.
	 */
	public static byte[] connect(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * tag, the definite length (short form below 128, else long form), content.
	 */
	public static byte[] generateDERCode(int tag, byte[] content) {
		int len = content.length;
		if (len < 0x80)
			return connect(new byte[]{(byte) tag, (byte) len}, content);
		int n = 0;
		// n counts the bytes of len: 300 (0x012C) gives n = 2 and the head 0x82 0x01 0x2C.
		for (int l = len; l > 0; l >>= 8)
			n++;
		byte[] head = new byte[2 + n];
		head[0] = (byte) tag;
		head[1] = (byte) (0x80 | n);
		for (int i = 0; i < n; i++)
			head[1 + n - i] = (byte) (len >> (8 * i));
		return connect(head, content);
	}

	/**
	 * The dotted form of an OID's value bytes (without tag and length).
	 */
	public static String ASN12OID(byte[] oidValueBytes) {
		StringBuilder sb = new StringBuilder();
		long arc = 0;
		for (int i = 0; i < oidValueBytes.length; i++) {
			arc = (arc << 7) | (oidValueBytes[i] & 0x7F);
			if ((oidValueBytes[i] & 0x80) != 0)
				continue;
			if (sb.length() == 0) {
				// The first arc is at most 2: 0x2A (42) gives "1.2", and 0x88 0x37 (1079) gives
				// "2.999".
				int first = (int) Math.min(arc / 40, 2);
				sb.append(first).append('.').append(arc - 40 * first);
			} else {
				sb.append('.').append(arc);
			}
			arc = 0;
		}
		// Empty input gives an empty string.
		return sb.toString();
	}
}
