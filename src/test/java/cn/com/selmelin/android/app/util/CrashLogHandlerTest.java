/*
 * Checks that the crash handler writes a log named by its listener into its log folder, with the
 * listener's extra info and the exception, and passes that file to afterHandlerException.
 */
package cn.com.selmelin.android.app.util;

import static org.junit.Assert.*;

import cn.com.selmelin.android.app.InjectApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class CrashLogHandlerTest {

	@Test
	public void writesLogNamedByListenerWithExtraInfo() throws Exception {
		// An array so the anonymous listener can hand the file back to the test.
		final File[] after = new File[1];
		CrashLogHandler handler = CrashLogHandler.getInstance();
		handler.setLogListener(new CrashLogHandler.CrashLogListener() {
			@Override
			public Map<String, String> getExtendInfo() {
				return Collections.singletonMap("appInfo", "示例开户_1.0");
			}

			@Override
			public String getLogFileName(Throwable ex, Date date) {
				// With the message "boom" this gives the file name crash_boom.
				return "crash_" + ex.getMessage();
			}

			@Override
			public void beforeHandlerException(CrashLogHandler logHandler, Thread thread, Throwable ex) {
			}

			@Override
			public void afterHandlerException(CrashLogHandler logHandler, File logFile) {
				after[0] = logFile;
			}
		});
		// Called directly on the test thread in place of a real uncaught exception.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		File log = new File(handler.getLogFolder(), "crash_boom");
		assertEquals(log, after[0]);
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// Extra info entries are written as key=value.
		assertTrue(text.contains("appInfo=示例开户_1.0"));
		assertTrue(text.contains("IllegalStateException: boom"));
	}
}
