package com.selmelin.cowork;

/**
 * One camera of the device; its name is what SetCameraDeviceName takes.
 */
public class AxIMCameraDeviceInfo {

	/**
	 * Built from id, facing and orientation, e.g. "Camera 0, Facing back, Orientation 90".
	 */
	public String deviceUniqueName;

}
