/*
 * Checks CameraAgentV2 and ImageAgent when started from a support fragment. Each agent launches
 * another app for a result, and the test plays that app through Robolectric's shadow activity. The
 * agent must end with the output file filled and handed to its callback, or hand nothing over on
 * cancel. Host forwards onActivityResult to ca when it is set and to ia otherwise, so a test using
 * both must clear ca before starting the album.
 */
package cn.com.selmelin.android.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The agents start the camera app / the album from a fragment; the host plays the other app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CaptureAgentsTest {
	public static class Host extends Fragment {
		CameraAgentV2 ca;
		ImageAgent ia;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			try {
				if (ca != null) {
					ca.onActivityResult(requestCode, resultCode, data);
				} else {
					ia.onActivityResult(requestCode, resultCode, data);
				}
			} catch (IOException e) {
				// Wrapped because onActivityResult cannot declare IOException.
				throw new RuntimeException(e);
			}
		}
	}

	private FragmentActivity activity;
	private Host host;
	private File out;
	private File delivered;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host = new Host();
		// Running the pending transaction at once attaches the fragment before an agent starts
		// from it.
		activity.getSupportFragmentManager().beginTransaction().add(host, "host").commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// A fresh empty file per test, used as the agents' destination.
		out = File.createTempFile("out", ".jpg");
	}

	private static void write(File f, String s) throws IOException {
		FileOutputStream o = new FileOutputStream(f);
		o.write(s.getBytes("UTF-8"));
		o.close();
	}

	private void startCamera() {
		host.ca = new CameraAgentV2();
		host.ca.setCameraTip("请将身份证正面置于此区域");
		host.ca.startCamera(activity, host, out, new CameraAgentV2.OnCameraCapture() {
			public void loadPicture(File file) {
				delivered = file;
			}
		});
	}

	@Test
	public void cameraAppWritesTheFileAndItIsHandedOver() throws Exception {
		startCamera();
		// The camera tip is expected to appear as a toast when the camera starts.
		assertEquals("请将身份证正面置于此区域", ShadowToast.getTextOfLatestToast());
		IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		// The camera app writes to the URI the agent put in EXTRA_OUTPUT, so the test writes there
		// itself.
		Uri target = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(target.getPath()), "jpeg");
		// The result data is null, so the agent can only find the picture through the file it
		// named.
		shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, null);
		// The callback receives the agent's own output file, holding what the camera wrote.
		assertEquals(out, delivered);
		assertEquals("jpeg", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}

	private void startAlbum() {
		host.ia = new ImageAgent();
		host.ia.startImage(activity, host, false, out, new ImageAgent.OnImageCapture() {
			public void loadPicture(File file) {
				delivered = file;
			}
		});
	}

	@Test
	public void albumPickIsCopiedIntoTheFile() throws Exception {
		startAlbum();
		IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
		assertEquals("image/*", r.intent.getType());
		File picked = File.createTempFile("picked", ".jpg");
		write(picked, "album image");
		// The album returns a file URI in its data, and the agent is expected to copy that file's
		// content into out.
		shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(out, delivered);
		assertEquals("album image", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}

	@Test
	public void cancelHandsOverNothing() {
		startCamera();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Cleared so that Host routes the album result to ia.
		host.ca = null;
		startAlbum();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Neither cancelled result triggers a callback.
		assertNull(delivered);
	}
}
