/*
 * Shows each of the app's three dialog classes on a bare activity. FloatDialog must display the
 * layout it is handed, and both progress dialogs must put their message into progress_text.
 * ProgressDailogv2 must also have its image animation running once shown.
 */
package cn.com.selmelin.android.wskh.common.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.wskh.AppDriver;
import cn.com.selmelin.android.zhwskh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = InjectApplication.class)
public class DialogsTest {

	@Test
	public void floatDialogShowsTheGivenLayout() {
		Activity a = Robolectric.setupActivity(Activity.class);
		FloatDialog dialog = new FloatDialog(a);
		// The layout id is set before show; finding progress_text afterwards proves the dialog
		// content came from that layout.
		dialog.setLayoutId(R.layout.progressv1_layout);
		dialog.show();
		AppDriver.show(a, "float-dialog");
		assertNotNull(dialog.findViewById(R.id.progress_text));
	}

	@Test
	public void progressDialogsShowMessageAndAnimate() {
		Activity a = Robolectric.setupActivity(Activity.class);
		ProgressDailogv1 v1 = new ProgressDailogv1(a);
		v1.show();
		// setMessage runs after show, so it has to update the text view that show already put on
		// screen.
		v1.setMessage("正在处理");
		AppDriver.show(a, "progress-v1");
		assertEquals("正在处理", ((TextView) v1.findViewById(R.id.progress_text)).getText().toString());
		v1.dismiss();
		// The first dialog is dismissed before the second is shown, so the v2 lookups cannot find
		// views of v1.
		ProgressDailogv2 dialog = new ProgressDailogv2(a);
		dialog.show();
		dialog.setMessage("上传中");
		AppDriver.show(a, "progress-v2");
		assertEquals("上传中", ((TextView) dialog.findViewById(R.id.progress_text)).getText().toString());
		// The image must hold an AnimationDrawable that is already running once show has returned.
		assertTrue(((AnimationDrawable) ((ImageView) dialog.findViewById(R.id.progress_image)).getDrawable()).isRunning());
	}
}
