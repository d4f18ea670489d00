/*
 * Checks CheckIdCard on 18-digit and 15-digit numbers. An empty result means the number is valid,
 * and any other text is the reason for refusal. getBirthday takes the length as its second
 * argument and returns the same eight-digit birth date from either form.
 */
package cn.com.selmelin.android.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CheckIdCardTest {

	@Test
	public void valid18Digits() {
		assertEquals("", CheckIdCard.chekIdCard("11010519491231002X"));
	}

	@Test
	public void badCheckDigitIsRefused() {
		assertNotEquals("", CheckIdCard.chekIdCard("110105194912310021"));
	}

	@Test
	public void valid15Digits() {
		assertEquals("", CheckIdCard.chekIdCard("110105491231002"));
	}

	@Test
	public void impossibleBirthdayIsRefused() {
		assertNotEquals("", CheckIdCard.chekIdCard("110105491331002"));
	}

	@Test
	public void birthdayOf18And15Digits() {
		assertEquals("19491231", CheckIdCard.getBirthday("11010519491231002X", 18));
		assertEquals("19491231", CheckIdCard.getBirthday("110105491231002", 15));
	}
}
