/*
 * Stands in for the iTrus RA client control (com.itrus.raapi.implement.ClientForAndroid), a
 * licence-gated vendor jar with native libraries that is not in the project. No licence issued by
 * the vendor exists here, so SetLicense refuses every licence and every later call fails as
 * unlicensed, as the control does when it is not licensed. Only the members ItrusForAndroid calls.
 */
package com.itrus.raapi.implement;

import android.content.Context;

public class ClientForAndroid {
	/** Result of every call: the control is not licensed. */
	public static final int ERR_UNLICENSED = -1;
	private static final String UNLICENSED = "控件未授权";

	public ClientForAndroid(Context context) {
	}

	public int SetLicense(String license) {
		return ERR_UNLICENSED;
	}

	public int CSetAdminPIN(String container, String pin, int type) {
		return ERR_UNLICENSED;
	}

	public int CInitUserPIN(String adminPin, String userPin) {
		return ERR_UNLICENSED;
	}

	public int VerifyUserPIN(String container, String pin, int type) {
		return ERR_UNLICENSED;
	}

	public int ImportCert(String container, String base64Cert) {
		return ERR_UNLICENSED;
	}

	public String[] FilterCert(String issuer, String subject, String sn, int flags, int max) {
		return null;
	}

	public String GetCertSerialNumber(String cert) {
		return null;
	}

	public String GetCertSubject(String cert) {
		return null;
	}

	public String GenCSR(String container, String subject, String a, String b, String c, int keyLength, String keyType) {
		return null;
	}

	public String SignMessageBYTE(byte[] message, String cert, String hashAlg, int flags) {
		return null;
	}

	public String GetLastErrInfo() {
		return UNLICENSED;
	}
}
