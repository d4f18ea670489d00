/*
 * Throws an uncaught exception on a worker thread and checks that exactly one crash log was
 * written. Then it starts a new application object and waits until the server has received that
 * log and the file is gone.
 */
package cn.com.selmelin.android.wskh;

import android.content.Context;

import cn.com.selmelin.android.app.util.CrashLogHandler;
import cn.com.selmelin.android.wskh.common.app.WskhApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 18: an uncaught exception leaves a crash log, which the next start uploads and deletes. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
	@After
	public void stop() throws Exception {
		AppDriver.stopAll();
	}

	@Test
	public void crashLogIsUploadedAtTheNextStart() throws Exception {
		AppDriver.startServer();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("坏了");
		});
		worker.start();
		worker.join();
		File[] logs = CrashLogHandler.getInstance().getLogFolder().listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log, log.contains("appInfo=示例开户_") && log.contains("IllegalStateException: 坏了"));

		WskhApplication next = new WskhApplication();
		// attachBaseContext is protected, so reflection gives the new application the test's base
		// context before onCreate, as the system would at start.
		ReflectionHelpers.callInstanceMethod(next, "attachBaseContext",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		next.onCreate();
		// The upload runs in the background, so the test polls until the server holds one log and
		// the local file has been deleted.
		AppDriver.waitFor(() -> AppDriver.server.logs.size() == 1 && !logs[0].exists());
		assertEquals(log, AppDriver.server.logs.get(0));
	}
}
