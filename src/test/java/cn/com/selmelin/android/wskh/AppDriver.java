package cn.com.selmelin.android.wskh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.selmelin.android.wskh.module.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import wskhserver.WskhServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: the back-end replacement on config_port, the launcher, taps,
 * typing and waiting for the server; screens are read back as their texts and drawn to PNG.
 */
public class AppDriver {
	public static WskhServer server;

	/** The back-end replacement on 127.0.0.1 at config_port, with the given data folder. */
	public static void startServer(File data) throws Exception {
		server = new WskhServer(data, WskhServer.defaultPort());
	}

	public static void startServer() throws Exception {
		startServer(new File("stubs/wskhserver-data"));
	}

	public static void stopServer() {
		server.stop();
	}

	/** Starts the launcher activity and returns the activity it goes on to. */
	public static Activity launch() {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		return follow(welcome);
	}

	/** Waits for the activity that the given one starts, and starts it. */
	public static Activity follow(final Activity from) {
		Intent next = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(from).getNextStartedActivity();
			}
		});
		return start(next);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the UI thread until the condition gives a value other than null or false (30 s at most). */
	public static <T> T waitFor(Callable<T> condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			try {
				T t = condition.call();
				if (t != null && !Boolean.FALSE.equals(t)) {
					return t;
				}
				Thread.sleep(10);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
		return null;
	}

	/** Runs the UI thread until no progress dialog is showing any more. */
	public static void idle(final Activity a) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing() || !(d instanceof android.app.ProgressDialog
						|| d.getClass().getSimpleName().startsWith("ProgressDailog"));
			}
		});
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(a);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The dialog on top, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The visible texts of a view tree, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Prints the texts on screen (the activity, then a dialog over it) and draws it to target/screens/name.png. */
	public static List<String> show(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		root.draw(canvas);
		List<String> texts = texts(root);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			texts.addAll(texts(dv));
		}
		File png = new File("target/screens/" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(png)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("[" + a.getClass().getSimpleName() + "] " + String.join(" | ", texts));
		System.out.println("screen drawn to " + png.getPath());
		return texts;
	}
}
