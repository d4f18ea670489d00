package cn.com.selmelin.android.tools.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.SessionTimeoutHandler;
import cn.com.selmelin.android.tools.net.lang.ResponseException;
import cn.com.selmelin.android.tools.net.response.BinaryHttpResponse;
import cn.com.selmelin.android.tools.net.response.HtmlHttpResponse;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.view.AsyImageView;
import cn.com.selmelin.android.wskh.AppDriver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The HTTP layer against a server on 127.0.0.1: what arrives there and what the handlers get back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class HttpLayerTest {
	private HttpServer server;
	private String base;
	/**
	 * Holds the keys "type" and "body", overwritten by every request, so they describe only the
	 * latest one; it is a concurrent map because the server thread writes while the test thread
	 * reads.
	 */
	private final Map<String, String> received = new ConcurrentHashMap<String, String>();
	/**
	 * Request counts per path, created on the first hit; a path never requested has no entry, so
	 * get returns null, which the TLS test relies on.
	 */
	private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
	/**
	 * JUnit makes a new instance for each test, so one test's countDown never releases another
	 * test's slow requests.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void start() throws Exception {
		// Port 0 lets the OS pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context "/" catches every path, so all requests go to handle.
		server.createContext("/", this::handle);
		server.start();
		// The port is read after binding because the OS chose it.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// A delay of 0 closes at once without waiting for open exchanges.
		server.stop(0);
	}

	/** Records the request; the path's last part says what to answer: a status, png, gbk, slow or JSON. */
	private void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		// The hit is counted before the body is read or any reply is chosen.
		hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
		// String.valueOf turns a missing header into the text "null", because ConcurrentHashMap
		// rejects null values.
		received.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		// The whole request body is drained before replying and decoded as UTF-8, so file bytes
		// written in that charset read back as text in the multipart test.
		received.put("body", new String(read(ex.getRequestBody()), "UTF-8"));
		int status = 200;
		// The default reply, a UTF-8 JSON object with field a, goes to every path that matches no
		// branch below, including "/slow" once it is released.
		byte[] body = "{\"a\":\"值\"}".getBytes("UTF-8");
		// Branch order matters: "/bad/slow" is caught here, and only a path whose last segment is
		// all digits reaches the status branch.
		if (path.endsWith("/slow")) {
			try {
				// Blocks this server thread until the test counts release down or 10 seconds pass;
				// either way the default JSON is then sent.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} else if (path.endsWith("/gbk")) {
			// Declares the charset in the header, so the client has to decode by that header;
			// reading the GBK bytes as UTF-8 would not give the same text.
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=GBK");
			body = "<p>你好</p>".getBytes("GBK");
		} else if (path.endsWith(".png")) {
			// Reads the app's own drawable relative to the working directory, so the tests must
			// run from the module root.
			body = java.nio.file.Files.readAllBytes(new File("src/main/res/drawable/icon_addpic.png").toPath());
		} else if (path.matches(".*/\\d+")) {
			status = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
			body = "出错了".getBytes("UTF-8");
		}
		// Passing the exact byte count makes the server send a fixed Content-Length; every body
		// here is non-empty, so chunked mode is never chosen.
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		// Closing the response stream ends the exchange.
		out.close();
	}

	/**
	 * Copies the stream to its end in 4096-byte reads; an empty stream gives an empty array.
	 */
	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void formFieldsArriveInUtf8() throws Exception {
		RequestParams params = new RequestParams();
		params.put("xm", "张三");
		params.put("sj", "13800000000");
		// The synchronous client returns only after the reply, so received already holds this
		// request when the assertions run.
		new SyncHttpClient().post(base + "/form", params, new JsonHttpResponse());
		assertTrue(received.get("type").startsWith("application/x-www-form-urlencoded"));
		// The body is URL-encoded, so it is decoded before the comparison; the test expects the
		// fields in the order they were put.
		assertEquals("xm=张三&sj=13800000000", URLDecoder.decode(received.get("body"), "UTF-8"));
	}

	@Test
	public void fileArrivesAsMultipartPart() throws Exception {
		File file = File.createTempFile("log", ".txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("日志内容".getBytes("UTF-8"));
		out.close();
		RequestParams params = new RequestParams();
		params.put("file", file);
		params.put("sj", "138");
		JsonHttpResponse response = new JsonHttpResponse();
		new SyncHttpClient().post(base + "/upload", params, response);
		assertEquals(200, response.getStatusCode());
		// A File among the params switches the body to multipart with a generated boundary.
		assertTrue(received.get("type").startsWith("multipart/form-data; boundary="));
		String body = received.get("body");
		assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
		// The blank line ends the part headers and the CRLF after the content comes before the
		// next boundary, so this checks that the file bytes arrive unchanged.
		assertTrue(body.contains("\r\n\r\n日志内容\r\n"));
		assertTrue(body.contains("name=\"sj\""));
	}

	@Test
	public void jsonObjectReplyReachesGetJsonObject() throws Exception {
		JsonHttpResponse response = new JsonHttpResponse();
		new SyncHttpClient().get(base + "/json", response);
		// The UTF-8 JSON reply must decode to the same non-ASCII value the handler wrote.
		assertEquals("值", response.getJsonObject().getString("a"));
	}

	@Test
	public void status911RunsSessionTimeout() throws Exception {
		// A one-element array lets the anonymous handler set a flag that the test can read
		// afterwards.
		final boolean[] ran = {false};
		// Installed on the application object; the test expects the response to call it when the
		// status is 911.
		InjectApplication.getApplication().setSessionTimeoutHandler(new SessionTimeoutHandler() {
			public void handler(android.content.Context context, String body) {
				ran[0] = true;
			}
		});
		JsonHttpResponse response = new JsonHttpResponse();
		new SyncHttpClient().get(base + "/911", response);
		try {
			response.getJsonObject();
			fail();
		} catch (ResponseException e) {
			// For status 911, getJsonObject throws with the session-expired message instead of
			// parsing the body.
			assertEquals("登录会话已过期", e.getMessage());
		}
		assertTrue(ran[0]);
	}

	@Test
	public void status500GivesFailureWithStatus() {
		JsonHttpResponse response = new JsonHttpResponse();
		// Null params are accepted for a POST.
		new SyncHttpClient().post(base + "/500", null, response);
		// The error is expected to be Apache's HttpResponseException carrying the status, and the
		// error note to be the reply body decoded as text.
		assertEquals(500, ((HttpResponseException) response.getError()).getStatusCode());
		assertEquals(500, response.getStatusCode());
		assertEquals("出错了", response.getErrorNote());
	}

	@Test
	public void refusedConnectionGivesResponseExceptionText() throws Exception {
		// Binding port 0 and closing the socket yields a port that is very likely unused, so the
		// connection attempt is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		JsonHttpResponse response = new JsonHttpResponse();
		new SyncHttpClient().get("http://127.0.0.1:" + port + "/json", response);
		try {
			response.getJsonObject();
			fail();
		} catch (ResponseException e) {
			// The message doubles as the assertion's failure text, so a failure shows what came
			// back instead.
			assertTrue(e.getMessage(), e.getMessage().contains("Connection refused"));
		}
	}

	@Test
	public void asyClientReturnsBeforeTheReply() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// The subclass counts done down after the normal success handling, so the test knows the
		// result is stored before it reads it.
		JsonHttpResponse response = new JsonHttpResponse() {
			@Override
			protected void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject json) {
				super.onSuccess(statusCode, headers, json);
				done.countDown();
			}
		};
		new AsyHttpClient().get(base + "/slow", response);
		// A status still at 0 shows that get returned while the server was held at release.
		assertEquals(0, response.getStatusCode());
		// Lets the server reply; without this the handler would wait the full 10 seconds.
		release.countDown();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("值", response.getJsonObject().getString("a"));
	}

	@Test
	public void easyHttpEngineGetServesSecondCallFromCache() throws Exception {
		// initConfig takes host and port separately, and the port string here is the bound port.
		EasyHttpEngine.initConfig("http://127.0.0.1", String.valueOf(server.getAddress().getPort()));
		RequestParams params = new RequestParams();
		params.put("fldm", "1");
		JsonHttpResponse first = EasyHttpEngine.get("/dict", params, true);
		// A second call with the same path and params returns the very same response object, and
		// the hit count confirms the server saw only one request.
		assertSame(first, EasyHttpEngine.get("/dict", params, true));
		assertEquals(1, hits.get("/dict").get());
		assertEquals("值", first.getJsonObject().getString("a"));
	}

	@Test
	public void easyHttpEngineUploadsToAServerGivenWithoutPort() throws Exception {
		// The port is already inside base, so an empty port string is given; the upload must still
		// reach the server exactly once.
		EasyHttpEngine.initConfig(base, "");
		File file = File.createTempFile("log", ".txt");
		// Null params with a file; an empty temporary file is enough.
		assertEquals(200, EasyHttpEngine.uploadFile("/upload", null, file).getStatusCode());
		assertEquals(1, hits.get("/upload").get());
	}

	/** An HTTPS server whose certificate (the app's own custom.p12, self-signed) no trusted CA issued. */
	@Test
	public void easyHttpEngineRefusesAServerCertificateItCannotTrust() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Loads the key pair that the HTTPS server will present, taken from the app's assets.
		store.load(new java.io.FileInputStream("src/main/assets/custom.p12"), "KEYSTORE_PASSWORD".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "KEYSTORE_PASSWORD".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Only key managers are needed on the server side; the null trust managers and null random
		// source take the provider defaults.
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every connection to this server uses that context, so clients see the self-signed
		// certificate.
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::handle);
		https.start();
		try {
			EasyHttpEngine.initConfig("https://127.0.0.1", String.valueOf(https.getAddress().getPort()));
			// request is expected to store the handshake failure as the response's error rather
			// than throw it.
			JsonHttpResponse response = EasyHttpEngine.request("/tls", new RequestParams());
			assertTrue(String.valueOf(response.getError()), response.getError() instanceof SSLException);
			// The absence of an entry for this path shows that the handshake failed before any
			// request reached the handler.
			assertNull(hits.get("/tls"));
		} finally {
			// Stopped in finally, so a failed assertion leaves no listener running.
			https.stop(0);
		}
	}

	@Test
	public void asyImageViewLoadsRemoteImageOrShowsFailImage() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		AsyImageView image = new AsyImageView(activity);
		AsyImageView broken = new AsyImageView(activity);
		activity.setContentView(image, new ViewGroup.LayoutParams(100, 100));
		activity.addContentView(broken, new ViewGroup.LayoutParams(100, 100));
		// One view loads the PNG; the other asks for a path the handler answers with status 404.
		image.loadRemoteImage(base + "/pic.png");
		broken.loadRemoteImage(base + "/404");
		// Polls for up to 10 seconds, running pending main-looper work each round, because the
		// loaders post their results there.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			// Stops once the first view has a drawable and the second view's private status field
			// reads 4, the value the assertions below depend on.
			if (image.getDrawable() != null && (Integer) ReflectionHelpers.getField(broken, "status") == 4) {
				break;
			}
			Thread.sleep(50);
		}
		assertNotNull(image.getDrawable());
		// The fail drawable is identified by the resource id Robolectric records when it creates
		// the drawable.
		assertEquals(R.drawable.icon_pic_fail,
				shadowOf(ReflectionHelpers.<android.graphics.drawable.Drawable>getField(broken, "mDrawable"))
						.getCreatedFromResId());
	}

	/**
	 * A long press on a picture the view took from the memory cache; a reply that is no picture,
	 * coming while the loading image shows, gives the fail image with nothing thrown on the loader.
	 */
	@Test
	public void asyImageViewTakesALongPressOnACachedPictureAndShowsFailImageForABadOne() throws Exception {
		// Collects exceptions from any thread without a handler of its own, so a crash on the
		// loader thread fails the test instead of passing unseen.
		final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
		// The default handler is global to the JVM, so it is kept here and restored in finally.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		try {
			Activity activity = Robolectric.setupActivity(Activity.class);
			final AsyImageView image = new AsyImageView(activity);
			final AsyImageView cached = new AsyImageView(activity);
			final AsyImageView bad = new AsyImageView(activity);
			activity.setContentView(image, new ViewGroup.LayoutParams(100, 100));
			activity.addContentView(cached, new ViewGroup.LayoutParams(100, 100));
			activity.addContentView(bad, new ViewGroup.LayoutParams(100, 100));
			image.loadRemoteImage(base + "/pic.png");
			AppDriver.waitFor(() -> image.getDrawable() != null);
			// A second load of the same URL; the long press on this view must be handled, so
			// performLongClick has to return true.
			cached.loadRemoteImage(base + "/pic.png");
			AppDriver.waitFor(() -> cached.getDrawable() != null);
			assertTrue(cached.performLongClick());

			// "/bad/slow" hits the slow branch, so the reply is JSON rather than an image and is
			// held until release.
			bad.loadRemoteImage(base + "/bad/slow");
			// Waits for status 2 before releasing, so the reply arrives while the view is in that
			// state.
			AppDriver.waitFor(() -> (Integer) ReflectionHelpers.getField(bad, "status") == 2);
			release.countDown();
			// The loader thread is captured before release, so the test can wait until that same
			// thread stops.
			final InterruptThread loader = ReflectionHelpers.getField(bad, "thread");
			AppDriver.waitFor(() -> !loader.isRunning() && (Integer) ReflectionHelpers.getField(bad, "status") == 4);
			// A short extra wait gives a late exception time to reach the collecting handler
			// before the check.
			Thread.sleep(300);
			// Comparing the list's text puts any caught exception into the failure message.
			assertEquals("[]", uncaught.toString());
			assertEquals(R.drawable.icon_pic_fail,
					shadowOf(ReflectionHelpers.<android.graphics.drawable.Drawable>getField(bad, "mDrawable")).getCreatedFromResId());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void htmlResponseDecodesWithTheReplyCharset() {
		// The GBK reply must be decoded using the charset named in its Content-Type header.
		HtmlHttpResponse response = new HtmlHttpResponse();
		new SyncHttpClient().get(base + "/gbk", response);
		assertEquals(200, response.getStatusCode());
		assertEquals("<p>你好</p>", response.getContent());
	}

	@Test
	public void binaryResponseKeepsTheBytes() throws Exception {
		BinaryHttpResponse response = new BinaryHttpResponse();
		// The ".png" branch returns the drawable's bytes, and the response must keep them byte for
		// byte.
		new SyncHttpClient().post(base + "/icon.png", null, response);
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File("src/main/res/drawable/icon_addpic.png").toPath()), response.getContent());
	}

	@Test
	public void asyClientRunsOnTheGivenPool() throws Exception {
		// A single-thread pool whose thread is named "mine", so the callback's thread name shows
		// which pool ran the request.
		AsyHttpClient.setExecutorService(Executors.newSingleThreadExecutor(r -> new Thread(r, "mine")));
		final String[] thread = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		new AsyHttpClient().get(base + "/gbk", new HtmlHttpResponse() {
			@Override
			protected void onSuccess(int statusCode, Header[] headers, String content) {
				// The name is recorded inside the callback, which the test expects to run on the
				// pool's thread.
				thread[0] = Thread.currentThread().getName();
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("mine", thread[0]);
	}
}
