package com.selmelin.cowork;

/**
 * Receives the SDK's state messages (code, sub code and text), possibly off the UI thread.
 */
public interface AxIMMessageListener {

	/**
	 * Handlers that touch views must hand work to the UI thread.
	 */
	void HandleMessage(String msg, int code, int sub_code);

}
