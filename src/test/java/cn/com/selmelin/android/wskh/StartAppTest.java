/*
 * Covers starting the app: from its launcher to the first wizard screen, a back press during the
 * splash screen, and the version dialog. versionDialog copies the stub server data into a
 * temporary folder and writes a config.json there with latest version 2.0 and the given minimum
 * version. It then starts the server on that folder, builds WelcomeActivity into the welcome field
 * and waits for the dialog. The version test must stop the first server before its second call,
 * since each call starts one of its own.
 */
package cn.com.selmelin.android.wskh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import cn.com.selmelin.android.wskh.module.WelcomeActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.zhwskh.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the start, and README's start command (`-Dtest=StartAppTest#startsFromTheLauncher`): the
 * back-end replacement, then the app from its launcher, with the screen printed and drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	/**
	 * A fresh folder per test, removed afterwards; the rewritten config.json goes there, so the
	 * shared stubs/wskhserver-data stays untouched.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stop() throws Exception {
		AppDriver.stopAll();
	}

	@Test
	public void startsFromTheLauncher() throws Exception {
		AppDriver.startServer();
		Activity a = AppDriver.launch();
		assertTrue(a instanceof KhlcActivity);
		AppDriver.idle(a);
		List<String> texts = AppDriver.show(a, "start");
		assertTrue(texts.contains(a.getString(R.string.txt_hqyzm)));
	}

	/** Back during the splash wait: the version check opens no page and no dialog afterwards. */
	@Test
	public void backDuringTheSplashOpensNothing() throws Exception {
		AppDriver.startServer();
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The back key arrives before the splash wait is over, while the version check may still
		// be pending.
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Three seconds of wall-clock time give a late version answer the chance to open
		// something; the asserts then check that nothing was opened.
		long end = System.currentTimeMillis() + 3000;
		AppDriver.waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(w.isFinishing());
		// peek leaves the intent queued, unlike getNextStartedActivity, which removes it.
		assertNull(shadowOf(w).peekNextStartedActivity());
		assertNull(AppDriver.dialog());
	}

	/** A newer version on the server: download or, while the old one is still allowed, skip. */
	@Test
	public void newVersionOffersDownloadOrSkip() throws Exception {
		// With minVersion "1.0" below the latest "2.0" the installed version is still allowed, so
		// the dialog offers skip (negative), which leads on to the wizard.
		AlertDialog d = versionDialog("1.0");
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppDriver.follow(welcome) instanceof KhlcActivity);
		// Frees the first server so that the second versionDialog call can start one on its own
		// data folder.
		AppDriver.stopServer();

		// minVersion "2.0" equals the latest version, so updating is forced and the skip button is
		// hidden.
		AlertDialog forced = versionDialog("2.0");
		assertEquals(android.view.View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = AppDriver.waitFor(() -> shadowOf(welcome).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:8080/wskh/mobile/app", download.getDataString());
	}

	/**
	 * Set by versionDialog; code that uses it must run after that call.
	 */
	private WelcomeActivity welcome;

	private AlertDialog versionDialog(String minVersion) throws Exception {
		File data = tmp.newFolder();
		// The relative path needs the tests to run from the folder that holds stubs; if the
		// directory is missing, listFiles gives null and the loop throws.
		for (File f : new File("stubs/wskhserver-data").listFiles()) {
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		// latestVersion is fixed at "2.0"; only minVersion varies, and "apk" names a file from the
		// build output.
		Files.write(new File(data, "config.json").toPath(), ("{\"latestVersion\":\"2.0\",\"minVersion\":\"" + minVersion
				+ "\",\"apk\":\"target/resources.ap_\"}").getBytes("UTF-8"));
		AppDriver.startServer(data);
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog d = (AlertDialog) AppDriver.waitFor(AppDriver::dialog);
		// Before the dialog is answered, no page may have been started.
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		AppDriver.show(welcome, "welcome-version-" + minVersion);
		assertNotNull(d.getButton(DialogInterface.BUTTON_POSITIVE));
		return d;
	}
}
