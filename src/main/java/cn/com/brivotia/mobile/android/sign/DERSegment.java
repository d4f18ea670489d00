package cn.com.brivotia.mobile.android.sign;

import java.util.Arrays;

/**
 * A cursor over consecutive DER TLVs (single-byte tags) in part of a byte array. The "first
 * element" is the one the segment starts with.
 */
public class DERSegment {
	private byte[] data;
	private int start;
	private int end;
	private int pos;

	public DERSegment(byte[] data) {
		this(data, 0, data.length);
	}

	private DERSegment(byte[] data, int start, int end) {
		this.data = data;
		this.start = start;
		this.end = end;
		this.pos = start;
	}

	/** Offset of the value of the TLV at off. */
	private int valueOffset(int off) {
		int b = data[off + 1] & 0xFF;
		// Long form: 0x82 means two length bytes follow, so the value starts at off + 4.
		return b < 0x80 ? off + 2 : off + 2 + (b & 0x7F);
	}

	/** Offset just after the TLV at off. */
	private int endOffset(int off) {
		int b = data[off + 1] & 0xFF;
		int len = b;
		if (b >= 0x80) {
			len = 0;
			for (int i = 0; i < (b & 0x7F); i++)
				len = (len << 8) | (data[off + 2 + i] & 0xFF);
		}
		return valueOffset(off) + len;
	}

	/** Offset of element i. */
	private int offsetOf(int i) {
		int off = start;
		// Each call walks from start, decoding i lengths to reach element i.
		for (; i > 0; i--)
			off = endOffset(off);
		return off;
	}

	/** A cursor over the children of the first element. */
	public DERSegment getInnerDERSegment() {
		return new DERSegment(data, valueOffset(start), endOffset(start));
	}

	/** Element i, 0-based. */
	public DERSegment getDERSegment(int i) {
		int off = offsetOf(i);
		return new DERSegment(data, off, endOffset(off));
	}

	/** A fresh cursor over elements i to the end. */
	public DERSegment subDERSegment(int i) {
		return new DERSegment(data, offsetOf(i), end);
	}

	public boolean hasMoreDERSegment() {
		return pos < end;
	}

	/** The next element; the first call returns element 0. */
	public DERSegment nextDERSegment() {
		int off = pos;
		// Moves the cursor past the returned element; hasMoreDERSegment turns false once it
		// reaches end.
		pos = endOffset(off);
		return new DERSegment(data, off, pos);
	}

	/** The tag of the first element. */
	public int getType() {
		// Returned as a signed byte: SEQUENCE 0x30 gives 48, but 0xA0 gives -96.
		return data[start];
	}

	/** The value bytes of the first element. */
	public byte[] getInnerData() {
		return Arrays.copyOfRange(data, valueOffset(start), endOffset(start));
	}

	/** The whole TLV of the first element. */
	public byte[] getEncoded() {
		return Arrays.copyOfRange(data, start, endOffset(start));
	}
}
