/*
 * Reads the R.java that aapt wrote under target/gen and parses each nested class and its int and
 * int[] fields with regular expressions. Each parsed value must match the app's R, where the field
 * is required, and the library's cn.com.selmelin.android.R wherever that one has the field. More
 * than 300 fields must be parsed, so an empty or misread file cannot pass.
 */
package cn.com.selmelin.android.zhwskh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every id aapt gave the resources that ship (target/gen, written by the build) must equal the given R classes.
 */
public class ResourceIdsTest {

	@Test
	public void aaptIdsMatchGivenR() throws Exception {
		String gen = new String(Files.readAllBytes(Paths.get("target/gen/cn/com/selmelin/android/zhwskh/R.java")), "UTF-8");
		// A class body ends at a newline, four spaces and a brace, which depends on the layout of
		// the generated file.
		Matcher type = Pattern.compile("static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(gen);
		int n = 0;
		while (type.find()) {
			// Group 1 is "[]" for an array, group 2 the field name, group 3 the value or values
			// without braces.
			Matcher c = Pattern.compile("int(\\[\\])? (\\w+)\\s*=\\s*\\{?([^;}]*)\\}?;").matcher(type.group(2));
			while (c.find()) {
				String[] vs = c.group(3).trim().split("\\s*,\\s*");
				// An empty array initializer gives length 0 instead of one empty string, which
				// Integer.decode would reject.
				int[] v = new int[c.group(3).trim().isEmpty() ? 0 : vs.length];
				for (int i = 0; i < v.length; i++) {
					// Integer.decode reads the 0x hex form used in the generated file.
					v[i] = Integer.decode(vs[i]);
				}
				String name = type.group(1) + "." + c.group(2);
				check(R.class, type.group(1), c.group(2), c.group(1) != null, v, name, true);
				check(cn.com.selmelin.android.R.class, type.group(1), c.group(2), c.group(1) != null, v, name, false);
				n++;
			}
		}
		assertEquals(true, n > 300);
	}

	/**
	 * A missing nested class or field is an error only when required; otherwise that field is
	 * skipped.
	 */
	private static void check(Class<?> r, String type, String field, boolean array, int[] v, String name, boolean required)
			throws Exception {
		Field f;
		try {
			f = Class.forName(r.getName() + "$" + type).getField(field);
		} catch (ClassNotFoundException | NoSuchFieldException e) {
			if (required) {
				throw new AssertionError(name + " is not in " + r.getName());
			}
			return;
		}
		if (array) {
			assertArrayEquals(r.getName() + " " + name, (int[]) f.get(null), v);
		} else {
			// A scalar field is compared with the single parsed value.
			assertEquals(r.getName() + " " + name, f.getInt(null), v[0]);
		}
	}
}
