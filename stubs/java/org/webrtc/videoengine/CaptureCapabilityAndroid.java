/*
 * Stand-in for org.webrtc.videoengine.CaptureCapabilityAndroid of the video-witness SDK's webrtc engine
 * (no jar is available): the capture size and frame rate bean that libcowork reads and makes.
 */
package org.webrtc.videoengine;

public class CaptureCapabilityAndroid {

	public int width;
	public int height;
	public int maxFPS;

}
