/*
 * Lists each camera reported by android.hardware.Camera as an entry whose name combines its index,
 * facing and orientation.
 */
package com.selmelin.cowork;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's cameras, in Camera id order.
 */
public class AxIMCameraDevice {

	public static List<AxIMCameraDeviceInfo> GetDeviceList() {
		List<AxIMCameraDeviceInfo> list = new ArrayList<AxIMCameraDeviceInfo>();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			AxIMCameraDeviceInfo dev = new AxIMCameraDeviceInfo();
			// Any facing other than front is labelled back, so index 1, front, 270 gives "Camera
			// 1, Facing front, Orientation 270".
			dev.deviceUniqueName = "Camera " + i + ", Facing "
					+ (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
					+ ", Orientation " + info.orientation;
			list.add(dev);
		}
		return list;
	}

}
