/*
 * Adapts an InfosecAndroidSecurity instance to the AndroidSecurity interface. Imports succeed only
 * when the library returns the success code, and signing encodes the message as GBK bytes before
 * making a detached signature. Key requests ignore SN and always pass SHA1WithRSA, "2048" and a
 * fixed subject. The two-argument methods pass their own password through, while the one-argument
 * ones use the stored field.
 */
package cn.com.selmelin.android.wskh.common;

import android.app.Activity;

import cn.com.selmelin.android.util.LogUtils;
import cn.com.brivotia.mobile.android.InfosecAndroidSecurity;

/**
 * 中登证书控件
 */
public class InfosecForAndroid extends AndroidSecurity {
	private static InfosecForAndroid ifa;
	private InfosecAndroidSecurity ias;
	/**
	 * Password used by the one-argument methods: none until getPrivateKey with a password sets it
	 * for all later calls, so before that they fail instead of using a built-in password.
	 */
	private String password;
	private static final String success = "00000000";
	
	private InfosecForAndroid(Activity context) {
		ias = new InfosecAndroidSecurity(context);
	}
	

	public static AndroidSecurity getInstance(Activity context) {
		// A later call with a different Activity still returns the instance built with the first
		// one.
		if (ifa == null)
			ifa = new InfosecForAndroid(context);
		return ifa;
	}

	@Override
	public boolean importCert(String base64Sercurity) {
		boolean r =  ias.ImportCert(base64Sercurity,password).equals(success);
		if(!r)
			LogUtils.d(ias.getLastErrnum);
		return  r;
	}


	@Override
	public boolean importCert(String base64Sercurity, String _password) {
		boolean r =  ias.ImportCert(base64Sercurity,_password).equals(success);
		if(!r)
			LogUtils.d(ias.getLastErrnum);
		return  r;
	}


	@Override
	public String getPrivateKey(String SN) {
		return ias.CreateP10("CN=test,O=infosec", "SHA1WithRSA", "2048", password);
	}


	@Override
	public String signMessage(String StrMess, String SN) throws Exception {
		return ias.DetachedSign(StrMess.getBytes("GBK"),
				password);
	}


	@Override
	public String getCertId(String SN) {
		// Returns null unless the library's signer value is non-empty and equal to SN, so callers
		// must handle a null id.
		String sn = ias.GetSignerCertInfo(5);
		if (sn != null && !sn.equals("")) {
			if(sn.equals(SN))
				return "0";  //以"0"作为证书标识
		}
		return null;
	}


	@Override
	public String signMessage(String StrMess, String SN, String _password)
			throws Exception {
		return ias.DetachedSign(StrMess.getBytes("GBK"),
				_password);
	}


	@Override
	public String getPrivateKey(String SN, String _password) {
		password=_password;
		return ias.CreateP10("CN=test,O=infosec", "SHA1WithRSA", "2048", password);
	}
	
}
