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

	/**
	 * The back-end replacement on 127.0.0.1 at config_port, with the given data folder; waits (10 min
	 * at most) while another test run on this machine holds the port.
	 */
	public static void startServer(File data) throws Exception {
		for (long end = System.currentTimeMillis() + 600000;; Thread.sleep(500)) {
			try {
				server = new WskhServer(data, WskhServer.defaultPort());
				return;
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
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

	/**
	 * Saves through the app's own data classes, as steps 1 and 2 would, an applicant with the ID
	 * images uploaded and the basic data saved, whose current step is step; then logs in with sj
	 * through step 0 (type the number, get the code the server returns, next) and returns the
	 * wizard once it stands on that step.
	 */
	public static KhlcActivity resumeAt(String sj, final String step) throws Exception {
		applicant(sj);
		WskhStepData.saveCurrentStep(step, sj);
		final KhlcActivity a = login(sj);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return showing(a, step);
			}
		});
		idle(a);
		return a;
	}

	/** Steps 1 and 2 as the app saves them: the ID images uploaded and the basic data. */
	public static void applicant(String sj) throws Exception {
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

	/** The first view with the given id that is on screen (hidden steps keep their views), or null. */
	public static View shown(Activity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	private static View shown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view with that id on screen (a footer button of the step shown) and waits for the server. */
	public static void tap(Activity a, int id) {
		shown(a, id).performClick();
		idle(a);
	}

	public static void enter(Activity a, int id, String text) {
		((TextView) shown(a, id)).setText(text);
	}

	/** Waits until the view with that id is on screen. */
	public static View until(final Activity a, final int id) {
		return waitFor(() -> shown(a, id));
	}

	/** Types the phone number, taps get-code (the server fills the code in) and next. */
	public static KhlcActivity login(String sj) {
		final KhlcActivity a = (KhlcActivity) launch();
		idle(a);
		enter(a, R.id.et_sjh, sj);
		tap(a, R.id.btn_yzm);
		waitFor(() -> ((TextView) shown(a, R.id.et_yzm)).length() == 6);
		tap(a, R.id.next_btn);
		return a;
	}

	public static final String CERT_PWD = "246810";
	static final List<String> STEPS = Arrays.asList("yxcj", "jbzl", "spjz", "zsgl", "fxpc", "zqzh", "mmsz", "cgzd", "hfwj");

	/**
	 * An applicant (sj) whose steps before the named one (zqzh to hfwj) the server keeps as the app saves
	 * them, with the certificate the server's CA issued installed on this device (password CERT_PWD);
	 * logs in through step 0 and returns the wizard standing on that step.
	 */
	public static KhlcActivity resumeWithCert(String sj, String step) throws Exception {
		applicant(sj);
		save(sj, "spjz", "{KHSP:'wskh',JZR:'agent1'}");
		WskhZssqData.requestCert(sj, "agent1", "wskh");
		JSONObject cert = WskhZssqData.queryCert(sj).getJSONObject("certJson");
		AndroidSecurity as = AndroidSecurity.getInstance(Robolectric.buildActivity(Activity.class).create().get());
		String sn = cert.getString("SN"), p10 = as.getPrivateKey(sn, CERT_PWD).replace("\r\n", "");
		JSONObject down = WskhZssqData.downCert(cert.getString("CKH"), cert.getString("AUTHCODE"), p10);
		as.importCert(down.getString("ZSSJ"), CERT_PWD);
		String dn = down.getString("DN");
		save(sj, "zsgl", new JSONObject().put("DN", dn).put("SN", sn).put("CKH", cert.getString("CKH")).put("SQM", cert.getString("AUTHCODE")).toString());
		save(sj, "fxpc", "{TMDAC:'1|B;2|B;3|C;4|B,C;5|C',WJID:'1',FXCSNLMC:'平衡型',FXCSNL:'3',TZMS:'适合投资中风险产品',SCORE:34}");
		int at = STEPS.indexOf(step);
		if (at > STEPS.indexOf("zqzh")) {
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
		WskhStepData.saveCurrentStep(step, sj);
		KhlcActivity a = login(sj);
		waitFor(() -> showing(a, step));
		return a;
	}

	/** Waits for the next step's view (id); a certificate password dialog on the way is answered with CERT_PWD. */
	public static void signed(final Activity a, final int id) {
		Object seen = waitFor(() -> dialog() instanceof CustomDialog && dialog().findViewById(R.id.etmm) != null ? dialog() : shown(a, id));
		if (seen instanceof Dialog) {
			((TextView) ((Dialog) seen).findViewById(R.id.etmm)).setText(CERT_PWD);
			((Dialog) seen).findViewById(R.id.btn_qr).performClick();
			until(a, id);
		}
	}

	/** Waits for a content dialog (an agreement, the certificate password) to open. */
	public static Dialog opened() {
		return waitFor(() -> dialog() instanceof CustomDialog ? dialog() : null);
	}

	/** Ticks, per return-visit question in order, the option with that code. */
	public static void answer(Activity a, String... codes) {
		ViewGroup questions = (ViewGroup) shown(a, R.id.hfwj_wj);
		for (int i = 0; i < codes.length; i++) {
			questions.getChildAt(i).findViewWithTag(codes[i]).performClick();
		}
	}

	/** Takes the wizard standing on step 6 through steps 6-9 with valid answers to the result page. */
	public static void passBack(KhlcActivity a) {
		ViewGroup agreements = (ViewGroup) shown(a, R.id.htxy_area);
		for (int i = 0; i < agreements.getChildCount(); i++) {
			agreements.getChildAt(i).performClick();
			opened().dismiss();
		}
		tap(a, R.id.next_btn);
		signed(a, R.id.et_jymm);
		shown(a, R.id.cb_mmtb).performClick();
		enter(a, R.id.et_jymm, "802461");
		enter(a, R.id.et_jymm_qr, "802461");
		tap(a, R.id.next_btn);
		ViewGroup banks = (ViewGroup) until(a, R.id.cgyh_area);
		((ViewGroup) banks.getChildAt(1)).getChildAt(0).performClick();
		dialog().findViewById(R.id.btn_qr).performClick();
		tap(a, R.id.sfcgxytxt);
		opened().dismiss();
		shown(a, R.id.sfcgxy).performClick();
		tap(a, R.id.next_btn);
		signed(a, R.id.hfwj_wj);
		answer(a, "A", "A", "A", "A", "A");
		tap(a, R.id.submit_btn);
		until(a, R.id.ckjd);
	}

	private static void save(String sj, String step, String json) throws Exception {
		WskhStepData.saveStepData(step, new JSONObject(json), sj);
	}

	private static String sign(AndroidSecurity as, String sn, String dn, String value) throws Exception {
		return WskhZssqData.detachedSign(sn, dn, value, as.signMessage(value, sn, CERT_PWD)).getString("recordid");
	}
}
