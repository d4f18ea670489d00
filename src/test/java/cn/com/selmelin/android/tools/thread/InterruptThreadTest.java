/*
 * Runs InterruptThread subclasses on a single-thread pool under Robolectric and checks three
 * things: how a task is chosen (by method name or by its ExecuteId number), what the thread shows
 * on the UI, and how a new executor replaces the old one. Each test sets the static pool first and
 * then calls execute. It then calls finish, which waits for the pool and drains the main looper
 * before anything is asserted, because UI messages are posted there.
 */
package cn.com.selmelin.android.tools.thread;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.MsgBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class InterruptThreadTest {

	public static class HostActivity extends BaseV4Activity {
	}

	/**
	 * Two tasks: save records its argument and sends a tip message through the thread's uiHandler,
	 * and load is tagged with ExecuteId 3.
	 */
	public static class SaveThread extends InterruptThread {
		String saved;

		public SaveThread(Context context) {
			super(context);
		}

		public void save(String value) {
			saved = value;
			// The test expects this tip to appear as a showing alert dialog once the main looper
			// runs.
			MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, "保存失败");
		}

		@ExecuteId(3)
		public void load(String value) {
			saved = "load " + value;
		}
	}

	/** A single worker, so a task submitted after the thread's run waits for it to finish. */
	private static final ExecutorService POOL = Executors.newSingleThreadExecutor();

	/**
	 * Queues an empty task behind the thread's work; get returns only after that work has run, and
	 * the looper then delivers the messages it posted.
	 */
	private static void finish() throws Exception {
		POOL.submit(new Runnable() {
			@Override
			public void run() {
			}
		}).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void runByNameShowsThenHidesProgressAndAlertsCode5() throws Exception {
		InterruptThread.setExecutorService(POOL);
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		SaveThread t = new SaveThread(activity);
		// The assertions below expect the progress dialog to have been shown and then hidden
		// again.
		t.setShowProgress(true);
		t.execute("save", "abc");
		finish();
		assertEquals("abc", t.saved);
		// The first dialog shown is expected to be the progress dialog.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("保存失败", shadowOf(alert).getMessage());
	}

	@Test
	public void runByExecuteId() throws Exception {
		InterruptThread.setExecutorService(POOL);
		SaveThread t = new SaveThread(Robolectric.buildActivity(HostActivity.class).setup().get());
		// Number 3 selects load through its annotation, so saved gets the "load " prefix.
		t.execute(3, "x");
		finish();
		assertEquals("load x", t.saved);
	}

	@Test
	public void aNewPoolOfTheSameClassReplacesTheOldOne() throws Exception {
		// The current static pool is shared by every test in the JVM, so it is saved here and
		// restored in finally.
		ExecutorService saved = ReflectionHelpers.getStaticField(InterruptThread.class, "executorService");
		ExecutorService old = Executors.newSingleThreadExecutor();
		ExecutorService mine = Executors.newSingleThreadExecutor(r -> new Thread(r, "mine"));
		// Seeds a pool of the same class as mine, so the test checks that setExecutorService still
		// swaps it in and shuts the old pool down.
		ReflectionHelpers.setStaticField(InterruptThread.class, "executorService", old);
		try {
			InterruptThread.setExecutorService(mine);
			SaveThread t = new SaveThread(Robolectric.buildActivity(HostActivity.class).setup().get());
			t.execute(3, "x");
			// An empty task on mine finishes only after the execute task, so threadName is set by
			// the time it returns.
			mine.submit(() -> { }).get();
			assertEquals("mine", t.threadName);
			assertTrue(old.isShutdown());
		} finally {
			ReflectionHelpers.setStaticField(InterruptThread.class, "executorService", saved);
			old.shutdown();
			mine.shutdown();
		}
	}
}
