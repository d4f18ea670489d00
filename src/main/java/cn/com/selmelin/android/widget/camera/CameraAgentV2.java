/*
 * startCamera stores the output file and callback, shows the optional tip, and asks a camera app
 * to write the photo to that file; onActivityResult later hands the same file to loadPicture.
 * These live only in fields, so after the owning objects are recreated, recovery must be called
 * with them again before the result arrives.
 */
package cn.com.selmelin.android.widget.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;

/**
 * 拍照：用设备的相机应用（MediaStore.ACTION_IMAGE_CAPTURE）把照片存入指定文件，拍好后回调loadPicture。
 * 结果由fragment的onActivityResult转交本类的onActivityResult。
 */
public class CameraAgentV2 {
	public interface OnCameraCapture {
		void loadPicture(File file);
	}

	/**
	 * Matched against requestCode in onActivityResult; results with any other code are ignored.
	 */
	private static final int REQUEST_CAMERA = 0x4341;

	private File out;
	private OnCameraCapture onCameraCapture;
	private String cameraTip;

	/**
	 * 取景框设置；相机应用不显示取景框，故不使用
	 */
	public void setCameraConfig(Object camera, float widthPercent, float heightPercent) {
	}

	/**
	 * 打开相机时以Toast显示的提示
	 */
	public void setCameraTip(String tip) {
		this.cameraTip = tip;
	}

	public void startCamera(Activity activity, Fragment fragment, File out, OnCameraCapture onCameraCapture) {
		recovery(activity, null, fragment, out, onCameraCapture);
		if (cameraTip != null) {
			Toast.makeText(activity, cameraTip, Toast.LENGTH_LONG).show();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the photo is taken from out rather than from the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		fragment.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 进程重建后恢复状态，使相机应用返回的结果仍能交付
	 * @param state 未使用
	 */
	public void recovery(Activity activity, Object state, Fragment fragment, File out, OnCameraCapture onCameraCapture) {
		this.out = out;
		this.onCameraCapture = onCameraCapture;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			// A cancelled capture produces no callback.
			onCameraCapture.loadPicture(out);
		}
	}
}
