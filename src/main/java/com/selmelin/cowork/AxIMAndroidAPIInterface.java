/*
 * Declares the calls an app makes on a session: starting and stopping it with server, user and
 * view details, showing the remote video, choosing a camera and capture capability, resetting, and
 * registering listeners for state messages. Most calls return an int status defined by the
 * implementation.
 */
package com.selmelin.cowork;

import android.view.ViewGroup;

import java.util.List;

import org.webrtc.videoengine.CaptureCapabilityAndroid;

/**
 * The public API of the video-witness SDK, implemented by AxIMAndroidAPI.
 */
public interface AxIMAndroidAPIInterface {

	int StartAgent(String server, int port, String question_ex, String username, String userid,
			String customer_info, String work_group, String audio_server_domain, String rotate,
			ViewGroup view_group);

	int GetAgentaudioserverList(String server, int port, String userid);

	int SetCustomerInfo(String customer_info);

	int StopAgent();

	int ShowRemoteRenderer(ViewGroup remote_renderer_holder, boolean show);

	boolean IsInService();

	List<AxIMCameraDeviceInfo> GetCameraDeviceList();

	void SetCameraDeviceName(String camera_name);

	int SetCaptureCapability(CaptureCapabilityAndroid capability, boolean fixed_capability);

	/**
	 * Entries of this array have the type SetCaptureCapability takes.
	 */
	CaptureCapabilityAndroid[] GetCaptureCapabilities();

	boolean Reset();

	int RegisterMessageListener(AxIMMessageListener listener);

	int UnRegisterMessageListener(AxIMMessageListener listener);

}
