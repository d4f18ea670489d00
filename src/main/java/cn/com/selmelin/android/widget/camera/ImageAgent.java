/*
 * startImage stores the activity, target file and callback, then opens a content picker for
 * images. onActivityResult copies the chosen content into the file through the activity's
 * ContentResolver and calls loadPicture. startImage or recovery must have set these fields before
 * onActivityResult runs.
 */
package cn.com.selmelin.android.widget.camera;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.com.selmelin.android.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 从相册选图（ACTION_GET_CONTENT image/*），复制到指定文件后回调loadPicture。
 * 结果由fragment的onActivityResult转交本类的onActivityResult。
 */
public class ImageAgent {
	public interface OnImageCapture {
		void loadPicture(File file);
	}

	private static final int REQUEST_IMAGE = 0x4942;

	private Activity activity;
	private File out;
	private OnImageCapture onImageCapture;

	/**
	 * @param flag 未使用（调用方只传false）
	 */
	public void startImage(Activity activity, Fragment fragment, boolean flag, File out, OnImageCapture onImageCapture) {
		recovery(activity, fragment, flag, out, onImageCapture);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, REQUEST_IMAGE);
	}

	/**
	 * 进程重建后恢复状态，使相册返回的结果仍能交付
	 */
	public void recovery(Activity activity, Fragment fragment, boolean flag, File out, OnImageCapture onImageCapture) {
		this.activity = activity;
		this.out = out;
		this.onImageCapture = onImageCapture;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) throws IOException {
		// Cancellation or any other request code does nothing.
		if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
			// saveFile closes the input stream. The copy finishes before loadPicture, and an
			// IOException skips the callback and propagates to the caller.
			FileUtil.saveFile(out.getPath(), activity.getContentResolver().openInputStream(data.getData()));
			onImageCapture.loadPicture(out);
		}
	}
}
