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

	/** The system delivering an SMS: the SMS_RECEIVED broadcast with one GSM deliver PDU (UCS-2 body). */
	public static void sms(Activity a, String from, String body) throws Exception {
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		o.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
		String d = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < d.length(); i += 2) {
			o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		}
		byte[] ud = body.getBytes("UTF-16BE");
		o.write(new byte[] { 0, 8, 0x42, 0x60, 0x10, 0x21, 0, 0, 0, (byte) ud.length });
		o.write(ud);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { o.toByteArray() });
		sms.putExtra("format", "3gpp");
		a.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A small JPEG photo (a plain colour). */
	public static File jpeg(int color) throws Exception {
		File f = File.createTempFile("photo", ".jpg");
		Bitmap bm = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f;
	}

	/** Plays the camera app: answers ACTION_IMAGE_CAPTURE by writing a JPEG into EXTRA_OUTPUT, RESULT_OK. */
	public static void camera(Activity a, int color) throws Exception {
		Intent capture = waitFor(() -> shadowOf(a).peekNextStartedActivityForResult()).intent;
		android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.nio.file.Files.copy(jpeg(color).toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		answer(a, null);
	}

	/** Plays the album: answers ACTION_GET_CONTENT with a JPEG picture. */
	public static void album(Activity a, int color) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult());
		answer(a, new Intent().setData(android.net.Uri.fromFile(jpeg(color))));
	}

	/** Returns RESULT_OK to the activity started for a result, and waits for the upload it starts (its progress dialog). */
	private static void answer(Activity a, Intent data) {
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		idle(a);
	}

	/** Taps a DictEditText's icon on the right, waits for the server's list in its dialog and picks the entry with that text. */
	public static void pick(Activity a, int id, String text) {
		View v = a.findViewById(id);
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, v.getWidth() - 10, v.getHeight() / 2, 0));
		android.widget.ListView list = waitFor(() -> {
			Dialog d = dialog();
			android.widget.ListView l = d == null ? null : (android.widget.ListView) d.findViewById(cn.com.selmelin.android.R.id.widget_dict_list);
			return l != null && l.getAdapter().getCount() > 0 ? l : null;
		});
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(((cn.com.selmelin.android.widget.dict.DictData) list.getAdapter().getItem(i)).getDetail())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no " + text + " in the list");
	}

	/** Whether the view with that id is on screen (it and all its parents visible). */
	public static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	/** Step 0: types the phone number, gets the SMS code (the server's answer fills it) and goes on. */
	public static void login(Activity a, String sj) {
		type(a, cn.com.selmelin.android.zhwskh.R.id.et_sjh, sj);
		click(a, cn.com.selmelin.android.zhwskh.R.id.btn_yzm);
		TextView yzm = (TextView) a.findViewById(cn.com.selmelin.android.zhwskh.R.id.et_yzm);
		waitFor(() -> yzm.length() == 6);
		click(a, cn.com.selmelin.android.zhwskh.R.id.next_btn);
	}

	/** Launches the app and takes a fresh applicant with phone number sj through step 0 to step 1. */
	public static cn.com.selmelin.android.wskh.module.khlc.KhlcActivity loginNew(String sj) {
		cn.com.selmelin.android.wskh.module.khlc.KhlcActivity a = (cn.com.selmelin.android.wskh.module.khlc.KhlcActivity) launch();
		login(a, sj);
		waitFor(() -> shown(a, cn.com.selmelin.android.zhwskh.R.id.yxlb));
		return a;
	}

	/** Step 1: a photo by camera for every image the server lists, the agreement ticked, next; waits for step 2. */
	public static void passImages(Activity a) throws Exception {
		ViewGroup rows = (ViewGroup) a.findViewById(cn.com.selmelin.android.zhwskh.R.id.yxlb);
		for (int i = 0; i < rows.getChildCount(); i++) {
			takePhoto(a, rows.getChildAt(i), false);
		}
		a.findViewById(cn.com.selmelin.android.zhwskh.R.id.cb_khxz).performClick();
		click(a, cn.com.selmelin.android.zhwskh.R.id.next_btn);
		waitFor(() -> shown(a, cn.com.selmelin.android.zhwskh.R.id.et_khxm));
		idle(a);
	}

	/** Taps an image row's button and answers from the camera (a green picture) or the album (a blue one). */
	public static void takePhoto(Activity a, View row, boolean fromAlbum) throws Exception {
		row.findViewById(cn.com.selmelin.android.zhwskh.R.id.pic_btn).performClick();
		android.app.AlertDialog menu = waitFor(() -> dialog() instanceof android.app.AlertDialog
				&& ((android.app.AlertDialog) dialog()).getListView() != null ? (android.app.AlertDialog) dialog() : null);
		menu.getListView().performItemClick(null, fromAlbum ? 1 : 0, 0);
		if (fromAlbum) {
			album(a, 0xff3366cc);
		} else {
			camera(a, 0xff33cc66);
		}
	}

	/** Step 2: fills the basic data with valid values (an adult's ID, a permanent ID, pickers from the server). */
	public static void fillBasics(Activity a) {
		type(a, cn.com.selmelin.android.zhwskh.R.id.et_khxm, "张三");
		type(a, cn.com.selmelin.android.zhwskh.R.id.et_zjbh, "11010519491231002X");
		type(a, cn.com.selmelin.android.zhwskh.R.id.et_zjdz, "北京市朝阳区建国路1号");
		type(a, cn.com.selmelin.android.zhwskh.R.id.et_txdz, "北京市朝阳区建国路1号");
		type(a, cn.com.selmelin.android.zhwskh.R.id.et_yzbm, "100020");
		type(a, cn.com.selmelin.android.zhwskh.R.id.et_fwrysj, "13912345678");
		a.findViewById(cn.com.selmelin.android.zhwskh.R.id.btn_cq).performClick();
		pick(a, cn.com.selmelin.android.zhwskh.R.id.et_zy, "企事业单位干部");
		pick(a, cn.com.selmelin.android.zhwskh.R.id.et_xl, "本科");
		pick(a, cn.com.selmelin.android.zhwskh.R.id.et_yyb, "北京金融街证券营业部");
	}

	/** Step 2's next: confirms the "is it right?" dialog and waits until step 2 is left for step 3 (whose video witness goes on by itself). */
	public static void confirmBasics(Activity a) {
		a.findViewById(cn.com.selmelin.android.zhwskh.R.id.next_btn).performClick();
		Dialog confirm = waitFor(() -> {
			Dialog d = dialog();
			return d != null && d.findViewById(cn.com.selmelin.android.zhwskh.R.id.btn_qr) != null ? d : null;
		});
		confirm.findViewById(cn.com.selmelin.android.zhwskh.R.id.btn_qr).performClick();
		waitFor(() -> !shown(a, cn.com.selmelin.android.zhwskh.R.id.et_khxm));
	}

	/** Steps 1 and 2 with valid data, from step 1 to step 3. */
	public static void passFront(cn.com.selmelin.android.wskh.module.khlc.KhlcActivity a) throws Exception {
		passImages(a);
		fillBasics(a);
		confirmBasics(a);
	}
}
