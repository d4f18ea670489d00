/*
 * Checks SimpleValidation's built-in rule types on plain text, the two-text EQUALS check, a
 * PhoneView split into several fields, and a caller-supplied rule on an EditText. The note helper
 * reduces each result to "ok" or the failure note, so one assertion shows both the verdict and the
 * message. The expected notes begin with the field label that was passed in.
 */
package cn.com.selmelin.android.tools.validation;

import static cn.com.selmelin.android.tools.validation.SimpleValidationType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.view.PhoneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class SimpleValidationTest {

	private static String note(String text, SimpleValidationType type) {
		ValidationResult v = SimpleValidation.validation(text, "字段", type);
		return v.success ? "ok" : v.note;
	}

	@Test
	public void singleTextRules() {
		assertEquals("ok", note("13912345678", MOBILE));
		// A number beginning 12 is refused, while one beginning 139 passes.
		assertEquals("字段不合法", note("12912345678", MOBILE));
		assertEquals("ok", note("ab_1@example.com.cn", EMAIL));
		assertEquals("字段不合法", note("a@example.info", EMAIL));
		assertEquals("ok", note("010-12345678-123", PHONE));
		assertEquals("字段不合法", note("12345", PHONE));
		assertEquals("ok", note("北京市朝阳区建国路八十八号", ADDRESS));
		assertEquals("字段不少于8个汉字，并且包含省市区县4个字之一", note("建国路八十八号院内", ADDRESS));
		assertEquals("ok", note("11010519491231002X", SFZH));
		assertEquals("身份证校验码错误，不是合法的身份证号码", note("110105194912310021", SFZH));
		assertEquals("ok", note("29991231", GTNOWDATE));
		assertEquals("字段已过期", note("20000101", GTNOWDATE));
		// Empty text passes, even under the MOBILE rule.
		assertEquals("ok", note("", MOBILE));
	}

	@Test
	public void equalsComparesTwoTexts() {
		// The label is put into the mismatch note.
		assertEquals(true, SimpleValidation.validation("123456", "123456", "密码", EQUALS).success);
		assertEquals("密码两次输入不一致", SimpleValidation.validation("123456", "654321", "密码", EQUALS).note);
	}

	@Test
	public void phoneViewJoinsItsPartsAndShowsTheError() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Children 0, 2 and 4 hold the three parts, and getText joins them with hyphens.
		PhoneView pv = new PhoneView(activity);
		((EditText) pv.getChildAt(0)).setText("010");
		((EditText) pv.getChildAt(2)).setText("12345678");
		((EditText) pv.getChildAt(4)).setText("123");
		assertEquals("010-12345678-123", pv.getText());
		assertEquals(true, SimpleValidation.validation(pv, true, "电话", PHONE).success);
		((EditText) pv.getChildAt(2)).setText("123");
		assertEquals(false, SimpleValidation.validation(pv, true, "电话", PHONE).success);
		assertNotNull(((EditText) pv.getChildAt(2)).getError());
	}

	@Test
	public void methodRuleSetsErrorOnTheView() {
		EditText et = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
		// A custom rule reports failure by setting success to false and writing a note into the
		// result it is given.
		SimpleValidationMethod sixDigits = new SimpleValidationMethod() {
			public void validation(TextView textView, String text, ValidationResult v) {
				if (!text.matches("\\d{6}")) {
					v.success = false;
					v.note = "密码必须为6位数字";
				}
			}
		};
		et.setText("12a");
		assertEquals("密码必须为6位数字", SimpleValidation.validation(et, true, sixDigits).note);
		assertNotNull(et.getError());
		et.setText("123456");
		assertEquals(true, SimpleValidation.validation(et, true, sixDigits).success);
		// A passing check clears the error left by the earlier failing one.
		assertNull(et.getError());
	}
}
