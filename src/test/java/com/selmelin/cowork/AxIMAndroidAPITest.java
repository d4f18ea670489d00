/*
 * Drives AxIMAndroidAPI under Robolectric through a whole witness session against a local address,
 * and checks the codes that reach a registered message listener. setUp gives each test a fresh API
 * and two empty layouts. startWitness requests the server list, waits for 757, starts the agent on
 * the first listed server and waits for 671. The tests then check the views, the service state or
 * the listener counts.
 */
package com.selmelin.cowork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AxIMAndroidAPITest {

	private AxIMAndroidAPI api;
	private LinearLayout local;
	private LinearLayout remote;
	/**
	 * await reads these lists while messages may still be arriving, so both lists accept
	 * concurrent additions.
	 */
	private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
	private final List<String> msgs = new CopyOnWriteArrayList<String>();
	private final AxIMMessageListener listener = new AxIMMessageListener() {
		public void HandleMessage(String msg, int code, int sub_code) {
			msgs.add(msg);
			codes.add(code);
		}
	};

	@Before
	public void setUp() {
		api = new AxIMAndroidAPI(RuntimeEnvironment.getApplication());
		api.RegisterMessageListener(listener);
		local = new LinearLayout(RuntimeEnvironment.getApplication());
		remote = new LinearLayout(RuntimeEnvironment.getApplication());
	}

	/**
	 * Polls every 10 ms for at most 500 rounds, about five seconds, then fails naming the missing
	 * code.
	 */
	private void await(int code) throws InterruptedException {
		for (int i = 0; i < 500 && !codes.contains(code); i++) {
			Thread.sleep(10);
		}
		assertTrue("no message " + code, codes.contains(code));
	}

	/** Plays the fragment: the server list first, then the agent on a server from it. */
	private void startWitness() throws InterruptedException {
		codes.clear();
		msgs.clear();
		api.GetAgentaudioserverList("127.0.0.1", 5222, "wskh_uid");
		await(757);
		// The first message is the server list. Its text is cut before the first "&" and then
		// before the first ";", so "a;b&c" yields "a".
		String server = msgs.get(0).split("&")[0].split(";")[0];
		api.StartAgent("127.0.0.1", 5222, "2012", "张三", "wskh_uid",
				"<param><url>u</url><mobileNo>13800000000</mobileNo></param>",
				"openaccount_1@workgroup.example", server, "270", local);
		await(671);
	}

	@Test
	public void startAgentShowsLocalVideoAndReportsTheWitnessUntilStopped() throws Exception {
		startWitness();
		assertEquals(1, local.getChildCount());
		assertTrue(local.getChildAt(0) instanceof SurfaceView);
		// The exact sequence is compared, so an extra or reordered message from either request
		// fails the test.
		assertEquals(Arrays.asList(757, 2, 663, 670, 690, 672, 671), codes);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(api.IsInService());

		api.StopAgent();
		assertFalse(api.IsInService());
		assertEquals(0, local.getChildCount());
	}

	@Test
	public void serviceEndingStatesStopTheAgentAndClearTheViews() throws Exception {
		// Each ending code gets a new session. The 671 sent first must leave the API in service,
		// so the later drop comes from the ending code.
		for (int code : new int[] { 669, 662, 664, 8, 3 }) {
			startWitness();
			api.ShowRemoteRenderer(remote, true);
			api.OnStateMessage("", 671, 0);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(api.IsInService());

			api.OnStateMessage("", code, 0);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse("code " + code, api.IsInService());
			assertEquals(0, local.getChildCount());
			assertEquals(0, remote.getChildCount());
		}
	}

	@Test
	public void showRemoteRendererAddsAndRemovesTheRemoteVideo() throws Exception {
		startWitness();
		api.ShowRemoteRenderer(remote, true);
		assertEquals(1, remote.getChildCount());
		assertTrue(remote.getChildAt(0) instanceof SurfaceView);
		api.ShowRemoteRenderer(null, false);
		assertEquals(0, remote.getChildCount());

		// With no remote layout given, the remote video goes into the local layout beside the
		// local video, which gives two children.
		api.ShowRemoteRenderer(null, true);
		assertEquals(2, local.getChildCount());
		api.ShowRemoteRenderer(null, false);
		assertEquals(1, local.getChildCount());
	}

	@Test
	public void resetIsRefusedWhileInService() throws Exception {
		startWitness();
		assertFalse(api.Reset());
		api.StopAgent();
		assertTrue(api.Reset());
	}

	@Test
	public void registerAndUnregisterCountListeners() {
		AxIMAndroidAPI fresh = new AxIMAndroidAPI(RuntimeEnvironment.getApplication());
		// A fresh API returns -1 when unregistering. Registering returns the new count, so the
		// same listener registered twice gives 2. One unregister leaves 1, and an unknown listener
		// leaves the count at 1.
		assertEquals(-1, fresh.UnRegisterMessageListener(listener));
		assertEquals(1, fresh.RegisterMessageListener(listener));
		assertEquals(2, fresh.RegisterMessageListener(listener));
		assertEquals(1, fresh.UnRegisterMessageListener(listener));
		assertEquals(1, fresh.UnRegisterMessageListener(new AxIMMessageListener() {
			public void HandleMessage(String msg, int code, int sub_code) {
			}
		}));
	}

}
