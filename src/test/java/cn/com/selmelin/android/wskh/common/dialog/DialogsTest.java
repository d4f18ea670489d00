package cn.com.selmelin.android.wskh.common.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selmelin.android.app.InjectApplication;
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
		FloatDialog dialog = new FloatDialog(Robolectric.setupActivity(Activity.class));
		dialog.setLayoutId(R.layout.progressv1_layout);
		dialog.show();
		assertNotNull(dialog.findViewById(R.id.progress_text));
	}

	@Test
	public void progressV2ShowsMessageAndAnimates() {
		ProgressDailogv2 dialog = new ProgressDailogv2(Robolectric.setupActivity(Activity.class));
		dialog.show();
		dialog.setMessage("上传中");
		assertEquals("上传中", ((TextView) dialog.findViewById(R.id.progress_text)).getText().toString());
		assertTrue(((AnimationDrawable) ((ImageView) dialog.findViewById(R.id.progress_image)).getDrawable()).isRunning());
	}
}
