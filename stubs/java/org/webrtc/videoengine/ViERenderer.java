/*
 * Stand-in for org.webrtc.videoengine.ViERenderer of the video-witness SDK's webrtc engine (no jar is
 * available): it makes the plain SurfaceViews that the native part would render the local and remote
 * video into.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

	public static SurfaceView CreateLocalRenderer(Context context) {
		return new SurfaceView(context);
	}

	/**
	 * useOpenGLES2 is ignored here, unlike webrtc, which gives a GL view.
	 */
	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		return new SurfaceView(context);
	}

}
