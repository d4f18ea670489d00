/*
 * Checks that cancelling a BaseActivity's progress dialog stops only the bound threads that asked
 * to show progress.
 */
package cn.com.selmelin.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import cn.com.selmelin.android.tools.thread.InterruptThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class BaseActivityTest {

	public static class HostActivity extends BaseActivity {
	}

	@Test
	public void cancellingProgressInterruptsOnlyProgressThreads() {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		InterruptThread shown = new InterruptThread(activity);
		InterruptThread quiet = new InterruptThread(activity);
		shown.setShowProgress(true);
		activity.bindThread(shown);
		activity.bindThread(quiet);
		// Running the main looper lets the activity show the progress dialog requested by the
		// shown thread.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		progress.cancel();
		// Idle again so the cancel handling runs before the thread states are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown.isStoped());
		// quiet never asked for progress, so the cancel leaves it unstopped.
		assertFalse(quiet.isStoped());
	}
}
