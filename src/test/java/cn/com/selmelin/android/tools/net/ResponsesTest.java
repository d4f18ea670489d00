package cn.com.selmelin.android.tools.net;

import static org.junit.Assert.*;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.net.response.BinaryHttpResponse;
import cn.com.selmelin.android.tools.net.response.HtmlHttpResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Text and binary responses, and AsyHttpClient on a pool of the caller's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class ResponsesTest {
	private static final byte[] BYTES = {0, (byte) 0x89, 'P', 'N', 'G', (byte) 0xff};
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		byte[] body = BYTES;
		if (ex.getRequestURI().getPath().equals("/gbk")) {
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=GBK");
			body = "<p>你好</p>".getBytes("GBK");
		}
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	@Test
	public void htmlResponseDecodesWithTheReplyCharset() {
		HtmlHttpResponse response = new HtmlHttpResponse();
		new SyncHttpClient().get(base + "/gbk", response);
		assertEquals(200, response.getStatusCode());
		assertEquals("<p>你好</p>", response.getContent());
	}

	@Test
	public void binaryResponseKeepsTheBytes() {
		BinaryHttpResponse response = new BinaryHttpResponse();
		new SyncHttpClient().post(base + "/file", null, response);
		assertArrayEquals(BYTES, response.getContent());
	}

	@Test
	public void asyClientRunsOnTheGivenPool() throws Exception {
		AsyHttpClient.setExecutorService(Executors.newSingleThreadExecutor(r -> new Thread(r, "mine")));
		final String[] thread = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		new AsyHttpClient().get(base + "/gbk", new HtmlHttpResponse() {
			@Override
			protected void onSuccess(int statusCode, Header[] headers, String content) {
				thread[0] = Thread.currentThread().getName();
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("mine", thread[0]);
	}
}
