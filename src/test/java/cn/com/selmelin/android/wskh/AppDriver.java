package cn.com.selmelin.android.wskh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.widget.dialog.CustomDialog;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.module.WelcomeActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhSjyzData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhYxcjData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.khlc.om.ZssqKhxx;
import cn.com.selmelin.android.zhwskh.R;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import wskhserver.WskhServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: the back-end replacement on config_port, the launcher, taps,
 * typing and waiting for the server; screens are read back as their texts and drawn to PNG.
 */
public class AppDriver {
	/**
	 * Set by startServer; stopServer, stopAll and kept read it, so they need a server started
	 * first.
	 */
	public static WskhServer server;

	/**
	 * The back-end replacement on 127.0.0.1 at config_port, with the given data folder; waits (10 min
	 * at most) while another test run on this machine holds the port.
	 */
	public static void startServer(File data) throws Exception {
		// The app's background tasks go to this pool before the server starts, so stopAll can end
		// every one of them.
		InterruptThread.setExecutorService(tasks);
		server = new WskhServer(data, WskhServer.defaultPort());
	}

	public static void startServer() throws Exception {
		startServer(new File("stubs/wskhserver-data"));
	}

	public static void stopServer() {
		server.stop();
	}

	/** The pool that runs the app's background tasks from startServer until stopAll. */
	private static ExecutorService tasks = Executors.newCachedThreadPool();

	/**
	 * After a test: ends the app's background tasks (the code button's 60 s countdown among them),
	 * so that none posts to the next test's main looper, and stops the server.
	 */
	public static void stopAll() throws Exception {
		// The new pool is installed before the old one is shut, so a task the app submits
		// meanwhile lands in a live pool instead of being rejected by the stopped one.
		ExecutorService ended = tasks;
		tasks = Executors.newCachedThreadPool();
		InterruptThread.setExecutorService(tasks);
		// shutdownNow interrupts the running tasks; they get up to 10 s to end before the server
		// stops.
		ended.shutdownNow();
		ended.awaitTermination(10, TimeUnit.SECONDS);
		stopServer();
	}

	/** A copy of the server's data folder in a temporary folder, with text replaced by by in the file named. */
	public static File dataWith(String name, String text, String by) throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("wskhserver-data").toFile();
		// Only plain files at the top of the folder are copied; a subfolder there would make
		// readAllBytes throw.
		for (File f : new File("stubs/wskhserver-data").listFiles()) {
			String s = new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
			// String.replace swaps every occurrence; a text not found leaves the file as it was.
			java.nio.file.Files.write(new File(dir, f.getName()).toPath(), (f.getName().equals(name) ? s.replace(text, by) : s).getBytes("UTF-8"));
		}
		return dir;
	}

	/** Starts the launcher activity and returns the activity it goes on to. */
	public static Activity launch() {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		return follow(welcome);
	}

	/** Waits for the activity that the given one starts, and starts it. */
	public static Activity follow(final Activity from) {
		// getNextStartedActivity takes the intent off the queue and gives null until one is
		// started, so the wait polls it.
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
			// The intent must name a component, whose class name is loaded as an Activity class.
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the UI thread until the condition gives a value other than null or false (30 s at most). */
	public static <T> T waitFor(Callable<T> condition) {
		// The limit is wall-clock time. Each round advances the paused main looper by 10 ms of its
		// own clock, then sleeps 10 ms so the server and worker threads make real progress.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			try {
				T t = condition.call();
				// A Boolean condition ends on true; any other non-null value is returned as the
				// result.
				if (t != null && !Boolean.FALSE.equals(t)) {
					return t;
				}
				Thread.sleep(10);
			} catch (Exception e) {
				// A condition that throws ends the wait at once.
				throw new RuntimeException(e);
			}
		}
		// fail throws, so the null below is never returned.
		fail("timed out waiting");
		return null;
	}

	/**
	 * Runs the UI thread until no progress dialog has shown for 150 ms, so that a worker that has
	 * only just started has had time to show its own.
	 */
	public static void idle(final Activity a) {
		// An array so the callback can move the mark; starting from now makes even a screen with
		// no dialog wait at least 150 ms.
		final long[] quietSince = { System.currentTimeMillis() };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				if (d != null && d.isShowing() && (d instanceof android.app.ProgressDialog
						|| d.getClass().getSimpleName().startsWith("ProgressDailog"))) {
					quietSince[0] = System.currentTimeMillis();
				}
				return System.currentTimeMillis() - quietSince[0] >= 150;
			}
		});
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Waits for any progress dialog the click raises to close.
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
		// A view that is not VISIBLE hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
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
	public static List<String> show(Activity a, String name) {
		// Runs pending layout first so the decor view has its size; a zero width or height would
		// make createBitmap throw.
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		root.draw(canvas);
		List<String> texts = texts(root);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			// The dialog goes on the same bitmap over a half-dark veil, centred: a 480x800 screen
			// and a 400x300 dialog give an offset of (40, 250).
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			texts.addAll(texts(dv));
		}
		File png = new File("target/screens/" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(png)) {
			// PNG ignores the quality value.
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		System.out.println("[" + a.getClass().getSimpleName() + "] " + String.join(" | ", texts));
		System.out.println("screen drawn to " + png.getPath());
		return texts;
	}
	/** Clicks the first visible view under root that shows the text (a list row is clicked as an item). */
	public static void clickText(final View root, final String text) {
		// find gives null until the text shows, so this waits for it.
		View v = waitFor(() -> find(root, text));
		if (v.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			// The row's index among the list's children is passed as the position.
			int i = list.indexOfChild(v);
			list.performItemClick(v, i, list.getItemIdAtPosition(i));
		} else {
			v.performClick();
		}
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					// A match inside a list is replaced by the list's row that holds it; with
					// nested lists the outermost list's row wins.
					return v instanceof android.widget.AdapterView ? ((ViewGroup) v).getChildAt(i) : f;
				}
			}
		}
		// Children are searched before the view itself, and the text must match in full.
		return v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
	}

	/** Step 0: the phone number, the code the server sends, next. */
	public static void login(Activity khlc, String sj) {
		type(khlc, R.id.et_sjh, sj);
		click(khlc, R.id.btn_yzm);
		final TextView yzm = (TextView) khlc.findViewById(R.id.et_yzm);
		// The code field fills with the six characters the server sends.
		waitFor(() -> yzm.length() == 6);
		// next is taken from the step view on top, so a next button of a step behind it is not
		// hit.
		step(khlc).findViewById(R.id.next_btn).performClick();
	}

	/** The wizard step on screen: its index, or -1. */
	public static int shownStep(KhlcActivity khlc) {
		// Indices 0 to 10; the first visible step fragment wins.
		for (int i = 0; i < 11; i++) {
			if (khlc.getStepFragment(i) != null && khlc.getStepFragment(i).isVisible()) {
				return i;
			}
		}
		return -1;
	}

	/** The view of the wizard step on screen. */
	public static View step(Activity khlc) {
		ViewGroup frame = (ViewGroup) khlc.findViewById(R.id.wskh_frame);
		// Searched from the last child down, as later children draw over earlier ones.
		for (int i = frame.getChildCount() - 1; i >= 0; i--) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return frame.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * An applicant who has submitted, set up as the app would do it: the steps saved, the certificate
	 * requested, a key pair and PKCS#10 made on this device (cert password pin), issued by the server's
	 * CA and imported, then the final commit. The bank is a direct designation of account yhzh.
	 */
	public static void submitted(Activity a, String sj, String yhzh, String pin) throws Exception {
		// Pairs of step name and form JSON, taken two at a time below, so the array must have even
		// length.
		String[] forms = { "yxcj", "{}", "jbzl", "{KHXM:'张三',ZJBH:'11010519491231002X',ZJLB:'0'}",
				"spjz", "{KHSP:'room1',JZR:'agent1'}", "zsgl", "{}", "fxpc", "{}",
				"zqzh", "{IBY1:'3',SQJJZH:'499;498',XYSTR:[]}", "mmsz", "{JYMM:'135790',ZJMM:'135790',SFTB:'1'}",
				"cgzd", "{CGYHSTR:[{YHDM:'GSYH',YHMC:'中国工商银行',ZDFS:'1',YHZH:'" + yhzh + "',ZZHBZ:'1'}],CGXYSTR:[]}",
				"hfwj", "{}" };
		for (int i = 0; i < forms.length; i += 2) {
			WskhStepData.saveStepData(forms[i], new JSONObject(forms[i + 1]), sj);
		}
		WskhZssqData.requestCert(sj, "agent1", "room1");
		JSONObject cert = WskhZssqData.queryCert(sj).getJSONObject("certJson");
		AndroidSecurity cfa = AndroidSecurity.getInstance(a);
		// Any CRLF line breaks in the PKCS#10 are removed, so it goes to the server as one line.
		String p10 = cfa.getPrivateKey(cert.getString("SN"), pin).replace("\r\n", "");
		// The import needs the server's answer to this request, and the commit follows the import.
		cfa.importCert(WskhZssqData.downCert(cert.getString("CKH"), cert.getString("AUTHCODE"), p10).getString("ZSSJ"));
		WskhStepData.commitStep("5", sj);
	}

	/**
	 * Saves through the app's own data classes, as steps 1 and 2 would, an applicant with the ID
	 * images uploaded and the basic data saved, whose current step is step; then logs in with sj
	 * through step 0 (type the number, get the code the server returns, next) and returns the
	 * wizard once it stands on that step.
	 */
	public static KhlcActivity resumeAt(String sj, String step) throws Exception {
		applicant(sj);
		return resume(sj, step);
	}

	/** Saves step as sj's current step, launches the app, logs in through step 0 and waits until that step shows. */
	public static KhlcActivity resume(String sj, final String step) throws Exception {
		// Saved before launch, so the login below resumes on that step.
		WskhStepData.saveCurrentStep(step, sj);
		final KhlcActivity a = (KhlcActivity) launch();
		// Lets the launch's own requests finish before typing.
		idle(a);
		login(a, sj);
		waitFor(() -> showing(a, step));
		idle(a);
		return a;
	}

	/** Steps 1 and 2 as the app saves them: the ID images uploaded and the basic data. */
	public static void applicant(String sj) throws Exception {
		File photo = File.createTempFile("yxcj", ".jpg");
		try (FileOutputStream o = new FileOutputStream(photo)) {
			Bitmap.createBitmap(640, 400, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, o);
		}
		// The same plain 640x400 JPEG is uploaded for every image type the server lists in yxArr,
		// all under the first szzrsArr entry's ID.
		JSONObject yxcj = WskhStepData.loadStep("yxcj", sj);
		for (int i = 0; i < yxcj.getJSONArray("yxArr").length(); i++) {
			JSONObject yx = yxcj.getJSONArray("yxArr").getJSONObject(i);
			WskhYxcjData.upload(photo, sj, yx.getString("YXLX"), yx.getString("YXLXMC"),
					yxcj.getJSONArray("szzrsArr").getJSONObject(0).getString("ID"));
		}
		ZssqKhxx k = new ZssqKhxx();
		k.KHXM = "李明";
		k.ZJBH = "110105198503070027";
		k.ZJDZ = "北京市朝阳区建国路88号";
		k.ZJYXQ = "2035-03-07";
		k.ZJFZJG = "北京市公安局朝阳分局";
		k.XL = "3";
		k.MZDM = "01";
		k.CSRQ = "19850307";
		k.XB = "1";
		k.YZBM = "100022";
		k.DZ = k.ZJDZ;
		k.YYB = "0101";
		k.YYBMC = "北京金融街证券营业部";
		k.ZYDM = "3";
		// Gson writes k's fields as JSON, leaving out those still null.
		WskhStepData.saveStepData("jbzl", new JSONObject(new GsonBuilder().create().toJson(k)), sj);
	}

	/** Whether the wizard shows the step of that name. */
	public static boolean showing(KhlcActivity a, String step) {
		// The step's position in R.array.step_names_en is the fragment index; a name not in the
		// array gives -1.
		Fragment f = a.getStepFragment(Arrays.asList(a.getResources().getStringArray(R.array.step_names_en)).indexOf(step));
		return f != null && f.isVisible();
	}

	/** Takes a wizard standing on step 3 through the video witness, the certificate and the risk questionnaire. */
	public static void passMiddle(KhlcActivity a) throws Exception {
		witness(a);
		installCert(a, "135790");
		answerRisk(a, "B", "C", "C", "C,D", "B");
		waitFor(() -> showing(a, "zqzh"));
		idle(a);
	}

	/**
	 * Step 3 on a device with Wi-Fi and a back and a front camera: taps "start video" and waits
	 * for the witness, its verdict and the certificate request, until step 4 shows.
	 */
	public static void witness(KhlcActivity a) {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Camera id equals facing: 0 is the back camera mounted at 90°, 1 the front one at 270°.
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			info.orientation = facing == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(facing, info);
		}
		click(a, R.id.videostart_btn);
		waitFor(() -> showing(a, "zsgl"));
		idle(a);
	}

	/** Step 4: taps "install", sets the certificate password in its dialog, waits until step 5 shows. */
	public static void installCert(KhlcActivity a, String password) {
		click(a, R.id.zsaz);
		// The install dialog is told from other dialogs by its password field.
		Dialog d = waitFor(() -> dialog() != null && dialog().findViewById(R.id.etmm) != null ? dialog() : null);
		((TextView) d.findViewById(R.id.etmm)).setText(password);
		((TextView) d.findViewById(R.id.qretmm)).setText(password);
		// The password has gone in twice, in the field and in its confirmation.
		d.findViewById(R.id.btn_qr).performClick();
		waitFor(() -> showing(a, "fxpc"));
		idle(a);
	}

	/** Step 5: picks the given option codes ("C,D" for several), one entry per question, then taps next. */
	public static void answerRisk(KhlcActivity a, String... answers) {
		ViewGroup questions = (ViewGroup) a.findViewById(R.id.fxpc_wj);
		for (int i = 0; i < answers.length; i++) {
			for (String code : answers[i].split(",")) {
				// split turns "" into one empty code, which is skipped, so an empty entry leaves
				// that question unanswered.
				if (code.length() > 0) {
					// Questions match by child order, options by their view tag inside R.id.da.
					questions.getChildAt(i).findViewById(R.id.da).findViewWithTag(code).performClick();
				}
			}
		}
		click(a, R.id.tm_next_btn);
	}

	/** What the server keeps for the applicant sj. */
	public static JsonObject kept(String sj) {
		return server.users.get(sj);
	}

	/** A GSM SMS-DELIVER PDU from a national number, with a UCS-2 body. */
	public static byte[] pdu(String from, String body) throws Exception {
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		// Lengths go in single bytes: at most 255 digits for the number and 255 body bytes, that
		// is 127 characters.
		o.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
		// Digits go two to a byte, the second in the high nibble, an odd count padded with F:
		// "13912" gives 0x31 0x19 0xF2. Only hex digits parse.
		String d = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < d.length(); i += 2) {
			o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		}
		byte[] ud = body.getBytes("UTF-16BE");
		o.write(new byte[] { 0, 8, 0x42, 0x60, 0x10, 0x21, 0, 0, 0, (byte) ud.length });
		o.write(ud);
		return o.toByteArray();
	}

	/** The system delivering an SMS: the SMS_RECEIVED broadcast with one PDU. */
	public static void sms(Activity a, String from, String body) throws Exception {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu(from, body) });
		sms.putExtra("format", "3gpp");
		a.sendBroadcast(sms);
		// Runs the main looper so the receivers have handled the message before this returns.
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
		// The URI's path is written as a file path, so EXTRA_OUTPUT must be a file URI.
		android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.nio.file.Files.copy(jpeg(color).toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// A camera that wrote to EXTRA_OUTPUT answers without a data intent.
		answer(a, null);
	}

	/** Plays the album: answers ACTION_GET_CONTENT with a JPEG picture. */
	public static void album(Activity a, int color) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult());
		answer(a, new Intent().setData(android.net.Uri.fromFile(jpeg(color))));
	}

	/** Returns RESULT_OK to the activity started for a result, and waits for the upload it starts (its progress dialog). */
	private static void answer(Activity a, Intent data) {
		// Taken before the result, so the wait below is for a different dialog, the upload's; it
		// times out if none opens.
		Dialog before = ShadowDialog.getLatestDialog();
		// The start is also queued as a plain started activity; taking it here keeps a later
		// follow from getting it.
		shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		idle(a);
	}

	/** Taps a DictEditText's icon on the right, waits for the server's list in its dialog and picks the entry with that text. */
	public static void pick(Activity a, int id, String text) {
		View v = a.findViewById(id);
		// An ACTION_UP 10 px in from the right edge, halfway down, lands on the right-hand icon;
		// the view must be laid out wider than 10 px.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, v.getWidth() - 10, v.getHeight() / 2, 0));
		android.widget.ListView list = waitFor(() -> {
			Dialog d = dialog();
			// The list id is the widget library's R, not the app's.
			android.widget.ListView l = d == null ? null : (android.widget.ListView) d.findViewById(cn.com.selmelin.android.R.id.widget_dict_list);
			// Waits until the server's entries have filled the list.
			return l != null && l.getAdapter().getCount() > 0 ? l : null;
		});
		show(a, "dict-dialog");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(((cn.com.selmelin.android.widget.dict.DictData) list.getAdapter().getItem(i)).getDetail())) {
				// No row view is passed, and the position doubles as the id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no " + text + " in the list");
	}

	/** Whether the view with that id is on screen (it and all its parents visible). */
	public static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		// isShown also needs every parent visible and the view attached to a window.
		return v != null && v.isShown();
	}

	/** Launches the app and takes a fresh applicant with phone number sj through step 0 to step 1. */
	public static KhlcActivity loginNew(String sj) {
		KhlcActivity a = (KhlcActivity) launch();
		login(a, sj);
		waitFor(() -> shown(a, R.id.yxlb));
		return a;
	}

	/** Step 1: a photo by camera for every image the server lists, the agreement ticked, next; waits for step 2. */
	public static void passImages(Activity a) throws Exception {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.yxlb);
		for (int i = 0; i < rows.getChildCount(); i++) {
			takePhoto(a, rows.getChildAt(i), false);
		}
		// performClick toggles, so the box must be unticked when this runs.
		a.findViewById(R.id.cb_khxz).performClick();
		click(a, R.id.next_btn);
		waitFor(() -> shown(a, R.id.et_khxm));
		idle(a);
	}

	/** Taps an image row's button and answers from the camera (a green picture) or the album (a blue one). */
	public static void takePhoto(Activity a, View row, boolean fromAlbum) throws Exception {
		row.findViewById(R.id.pic_btn).performClick();
		android.app.AlertDialog menu = waitFor(() -> dialog() instanceof android.app.AlertDialog
				&& ((android.app.AlertDialog) dialog()).getListView() != null ? (android.app.AlertDialog) dialog() : null);
		show(a, "photo-menu");
		// Menu item 0 is the camera, 1 the album.
		menu.getListView().performItemClick(null, fromAlbum ? 1 : 0, 0);
		if (fromAlbum) {
			album(a, 0xff3366cc);
		} else {
			camera(a, 0xff33cc66);
		}
	}

	/** Step 2: fills the basic data with valid values (an adult's ID, a permanent ID, pickers from the server). */
	public static void fillBasics(Activity a) {
		type(a, R.id.et_khxm, "张三");
		type(a, R.id.et_zjbh, "11010519491231002X");
		type(a, R.id.et_zjdz, "北京市朝阳区建国路1号");
		type(a, R.id.et_txdz, "北京市朝阳区建国路1号");
		type(a, R.id.et_yzbm, "100020");
		type(a, R.id.et_fwrysj, "13912345678");
		a.findViewById(R.id.btn_cq).performClick();
		pick(a, R.id.et_zy, "企事业单位干部");
		pick(a, R.id.et_xl, "本科");
		pick(a, R.id.et_yyb, "北京金融街证券营业部");
	}

	/** Step 2's next: confirms the "is it right?" dialog and waits until step 2 is left for step 3 (whose video witness goes on by itself). */
	public static void confirmBasics(Activity a) {
		a.findViewById(R.id.next_btn).performClick();
		Dialog confirm = waitFor(() -> {
			Dialog d = dialog();
			return d != null && d.findViewById(R.id.btn_qr) != null ? d : null;
		});
		confirm.findViewById(R.id.btn_qr).performClick();
		// Waits only for step 2 to go, not for step 3 to show.
		waitFor(() -> !shown(a, R.id.et_khxm));
	}

	/** Steps 1 and 2 with valid data, from step 1 to step 3. */
	public static void passFront(KhlcActivity a) throws Exception {
		passImages(a);
		fillBasics(a);
		confirmBasics(a);
	}

	/** The view with that id in the wizard step on screen, if it is shown; else null. */
	public static View inStep(Activity a, int id) {
		// Only the step on top is searched, so a same-id view in another step is never returned.
		View s = step(a), v = s == null ? null : s.findViewById(id);
		return v != null && v.isShown() ? v : null;
	}

	/** Taps the view with that id on screen (a footer button of the step shown) and waits for the server. */
	public static void tap(Activity a, int id) {
		// A view not shown makes inStep give null, and this throws NullPointerException.
		inStep(a, id).performClick();
		idle(a);
	}

	public static void enter(Activity a, int id, String text) {
		((TextView) inStep(a, id)).setText(text);
	}

	/** Waits until the view with that id is on screen. */
	public static View until(final Activity a, final int id) {
		return waitFor(() -> inStep(a, id));
	}

	public static final String CERT_PWD = "246810";
	/**
	 * In wizard order; resumeWithCert compares positions in it, and a name not listed gives -1.
	 */
	static final List<String> STEPS = Arrays.asList("yxcj", "jbzl", "spjz", "zsgl", "fxpc", "zqzh", "mmsz", "cgzd", "hfwj");

	/**
	 * An applicant (sj) whose steps before the named one (zqzh to hfwj) the server keeps as the app saves
	 * them, with the certificate the server's CA issued installed on this device (password CERT_PWD);
	 * logs in through step 0 and returns the wizard standing on that step.
	 */
	public static KhlcActivity resumeWithCert(String sj, String step) throws Exception {
		applicant(sj);
		// Saved before requestCert, whose room and agent it matches.
		save(sj, "spjz", "{KHSP:'wskh',JZR:'agent1'}");
		WskhZssqData.requestCert(sj, "agent1", "wskh");
		JSONObject cert = WskhZssqData.queryCert(sj).getJSONObject("certJson");
		// A bare activity gives AndroidSecurity its context, as no wizard is running yet.
		AndroidSecurity as = AndroidSecurity.getInstance(Robolectric.buildActivity(Activity.class).create().get());
		String sn = cert.getString("SN"), p10 = as.getPrivateKey(sn, CERT_PWD).replace("\r\n", "");
		JSONObject down = WskhZssqData.downCert(cert.getString("CKH"), cert.getString("AUTHCODE"), p10);
		as.importCert(down.getString("ZSSJ"), CERT_PWD);
		String dn = down.getString("DN");
		// SQM holds the AUTHCODE the server gave with the certificate.
		save(sj, "zsgl", new JSONObject().put("DN", dn).put("SN", sn).put("CKH", cert.getString("CKH")).put("SQM", cert.getString("AUTHCODE")).toString());
		save(sj, "fxpc", "{TMDAC:'1|B;2|B;3|C;4|B,C;5|C',WJID:'1',FXCSNLMC:'平衡型',FXCSNL:'3',TZMS:'适合投资中风险产品',SCORE:34}");
		int at = STEPS.indexOf(step);
		// Only steps before the target are saved: for "cgzd" (position 7), zqzh (5) and mmsz (6)
		// are, cgzd itself is not.
		if (at > STEPS.indexOf("zqzh")) {
			// One signature over the text naming three agreements serves as QMLSH for both
			// agreements listed.
			String qmlsh = sign(as, sn, dn, "证券交易委托代理协议(ID=301,版本号=1.0);风险揭示书(ID=302,版本号=1.0);开放式基金账户开户协议(ID=303,版本号=1.0);");
			save(sj, "zqzh", "{SQJJZH:'',IBY1:'3',XYSTR:[{HTXY:'301',XYBH:'202401011234',QMLSH:'" + qmlsh + "'},{HTXY:'302',XYBH:'202401015678',QMLSH:'"
					+ qmlsh + "'}]}");
		}
		if (at > STEPS.indexOf("mmsz")) {
			save(sj, "mmsz", "{JYMM:'802461',ZJMM:'802461',SFTB:'1'}");
		}
		if (at > STEPS.indexOf("cgzd")) {
			save(sj, "cgzd", "{CGYHSTR:[{YHDM:'NYYH',ZDFS:'2',ZDFSMC:'预指定',YHMC:'中国农业银行',BZ:0,ZZHBZ:'1'}],CGXYSTR:[{HTXY:'203',"
					+ "XYBH:'202401019012',QMLSH:'" + sign(as, sn, dn, "我已阅读中国农业银行的三方存管协议") + "'}]}");
		}
		return resume(sj, step);
	}

	/** Waits for the next step's view (id); a certificate password dialog on the way is answered with CERT_PWD. */
	public static void signed(final Activity a, final int id) {
		// The password dialog is checked before the view, so one that opens while the next step is
		// already up still gets answered.
		Object seen = waitFor(() -> dialog() instanceof CustomDialog && dialog().findViewById(R.id.etmm) != null ? dialog() : inStep(a, id));
		if (seen instanceof Dialog) {
			show(a, "sign-password");
			((TextView) ((Dialog) seen).findViewById(R.id.etmm)).setText(CERT_PWD);
			((Dialog) seen).findViewById(R.id.btn_qr).performClick();
			// After the password, waits again for the next step's view.
			until(a, id);
		}
	}

	/** Waits for a content dialog (an agreement, the certificate password) to open. */
	public static Dialog opened() {
		return waitFor(() -> dialog() instanceof CustomDialog ? dialog() : null);
	}

	/** Ticks, per return-visit question in order, the option with that code. */
	public static void answerVisit(Activity a, String... codes) {
		ViewGroup questions = (ViewGroup) inStep(a, R.id.hfwj_wj);
		for (int i = 0; i < codes.length; i++) {
			// Options match by view tag on the question row itself.
			questions.getChildAt(i).findViewWithTag(codes[i]).performClick();
		}
	}

	/** Takes the wizard standing on step 6 through steps 6-9 with valid answers to the result page. */
	public static void passBack(KhlcActivity a) {
		ViewGroup agreements = (ViewGroup) inStep(a, R.id.htxy_area);
		// Each agreement is opened and its dialog closed in turn before next.
		for (int i = 0; i < agreements.getChildCount(); i++) {
			agreements.getChildAt(i).performClick();
			opened().dismiss();
		}
		tap(a, R.id.next_btn);
		signed(a, R.id.et_jymm);
		inStep(a, R.id.cb_mmtb).performClick();
		enter(a, R.id.et_jymm, "802461");
		enter(a, R.id.et_jymm_qr, "802461");
		tap(a, R.id.next_btn);
		ViewGroup banks = (ViewGroup) until(a, R.id.cgyh_area);
		((ViewGroup) banks.getChildAt(1)).getChildAt(0).performClick();
		dialog().findViewById(R.id.btn_qr).performClick();
		tap(a, R.id.sfcgxytxt);
		opened().dismiss();
		inStep(a, R.id.sfcgxy).performClick();
		tap(a, R.id.next_btn);
		signed(a, R.id.hfwj_wj);
		// One answer per question, five in all.
		answerVisit(a, "A", "A", "A", "A", "A");
		tap(a, R.id.submit_btn);
		until(a, R.id.ckjd);
	}

	private static void save(String sj, String step, String json) throws Exception {
		WskhStepData.saveStepData(step, new JSONObject(json), sj);
	}

	private static String sign(AndroidSecurity as, String sn, String dn, String value) throws Exception {
		// The device signs with the key under sn and CERT_PWD; the server's recordid is what the
		// forms store as QMLSH.
		return WskhZssqData.detachedSign(sn, dn, value, as.signMessage(value, sn, CERT_PWD)).getString("recordid");
	}
}
