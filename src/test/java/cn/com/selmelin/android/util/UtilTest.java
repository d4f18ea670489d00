/*
 * Round-trips a list through SerializableUtil's temporary storage, and a two-letter string through
 * StringUtil's ASCII encoding and back.
 */
package cn.com.selmelin.android.util;

import static org.junit.Assert.*;

import cn.com.selmelin.android.app.InjectApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class UtilTest {

	@Test
	public void objectWrittenToTempReadsBack() throws Exception {
		// The non-ASCII element checks that text survives serialization intact.
		ArrayList<String> names = new ArrayList<String>(Arrays.asList("张三"));
		assertEquals(names, SerializableUtil.deserialize(SerializableUtil.serialize2Temp(names)));
	}

	@Test
	public void asciiCodeSwapsPairsAndReadsBack() {
		assertEquals("600566", StringUtil.stringToAscii("AB"));
		assertEquals("AB", StringUtil.asciiToString("600566"));
	}
}
