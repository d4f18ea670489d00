/*
 * Checks three input filters by appending text to an EditText, one insertion at a time, and
 * comparing the text that remains.
 */
package cn.com.selmelin.android.widget.inputfilter;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each filter on an EditText, as a form sets it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InputFiltersTest {

	/**
	 * Each string is a separate append that passes through the filter, so a refused piece is
	 * dropped whole while the earlier pieces stay.
	 */
	private static String type(InputFilter filter, String... inputs) {
		EditText et = new EditText(RuntimeEnvironment.getApplication());
		et.setFilters(new InputFilter[]{filter});
		for (String s : inputs) {
			et.append(s);
		}
		return et.getText().toString();
	}

	@Test
	public void enAndNumRefusesAnInsertionWithOtherCharacters() {
		assertEquals("ab12", type(new EnAndNumInputFilter(), "ab", "12", "c d", "中"));
	}

	@Test
	public void noQuotRefusesAnInsertionWithQuotes() {
		assertEquals("a b中", type(new NoQuotInputFilter(), "a b", "'x", "\"", "中"));
	}

	@Test
	public void enLenthCutsAtTheLimitCountingWideCharactersTwice() {
		// With a limit of 8, the two wide characters count as 4, which leaves room for only four
		// of the six letters.
		assertEquals("中文abcd", type(new EnLenthInputFilter(8), "中文", "abcdef"));
	}
}
