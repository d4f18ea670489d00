/*
 * Checked exception that carries only a message, for certificate-control failures.
 */
package cn.com.brivotia.mobile.android.exception;

/**
 * 说明:证书控件异常
 */
public class InfosecAndroidException extends Exception {
	private static final long serialVersionUID = 1L;

	public InfosecAndroidException(String message) {
		super(message);
	}
}
