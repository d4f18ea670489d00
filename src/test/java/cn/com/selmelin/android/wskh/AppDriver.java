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

import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.module.WelcomeActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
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
	/** Clicks the first visible view under root that shows the text (a list row is clicked as an item). */
	public static void clickText(final View root, final String text) {
		View v = waitFor(() -> find(root, text));
		if (v.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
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
					return v instanceof android.widget.AdapterView ? ((ViewGroup) v).getChildAt(i) : f;
				}
			}
		}
		return v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
	}

	/** Step 0: the phone number, the code the server sends, next. */
	public static void login(Activity khlc, String sj) {
		type(khlc, R.id.et_sjh, sj);
		click(khlc, R.id.btn_yzm);
		final TextView yzm = (TextView) khlc.findViewById(R.id.et_yzm);
		waitFor(() -> yzm.length() == 6);
		step(khlc).findViewById(R.id.next_btn).performClick();
	}

	/** The wizard step on screen: its index, or -1. */
	public static int shownStep(KhlcActivity khlc) {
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
		String p10 = cfa.getPrivateKey(cert.getString("SN"), pin).replace("\r\n", "");
		cfa.importCert(WskhZssqData.downCert(cert.getString("CKH"), cert.getString("AUTHCODE"), p10).getString("ZSSJ"));
		WskhStepData.commitStep("5", sj);
	}

	/**
	 * Saves through the app's own data classes, as steps 1 and 2 would, an applicant with the ID
	 * images uploaded and the basic data saved, whose current step is step; then logs in with sj
	 * through step 0 (type the number, get the code the server returns, next) and returns the
	 * wizard once it stands on that step.
	 */
	public static KhlcActivity resumeAt(String sj, final String step) throws Exception {
		File photo = File.createTempFile("yxcj", ".jpg");
		try (FileOutputStream o = new FileOutputStream(photo)) {
			Bitmap.createBitmap(640, 400, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, o);
		}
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
		WskhStepData.saveStepData("jbzl", new JSONObject(new GsonBuilder().create().toJson(k)), sj);
		WskhStepData.saveCurrentStep(step, sj);

		final KhlcActivity a = (KhlcActivity) launch();
		idle(a);
		type(a, R.id.et_sjh, sj);
		click(a, R.id.btn_yzm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.et_yzm)).length() > 0;
			}
		});
		click(a, R.id.next_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showing(a, step);
			}
		});
		idle(a);
		return a;
	}

	/** Whether the wizard shows the step of that name. */
	public static boolean showing(KhlcActivity a, String step) {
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
		Dialog d = waitFor(() -> dialog() != null && dialog().findViewById(R.id.etmm) != null ? dialog() : null);
		((TextView) d.findViewById(R.id.etmm)).setText(password);
		((TextView) d.findViewById(R.id.qretmm)).setText(password);
		d.findViewById(R.id.btn_qr).performClick();
		waitFor(() -> showing(a, "fxpc"));
		idle(a);
	}

	/** Step 5: picks the given option codes ("C,D" for several), one entry per question, then taps next. */
	public static void answerRisk(KhlcActivity a, String... answers) {
		ViewGroup questions = (ViewGroup) a.findViewById(R.id.fxpc_wj);
		for (int i = 0; i < answers.length; i++) {
			for (String code : answers[i].split(",")) {
				if (code.length() > 0) {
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
}
