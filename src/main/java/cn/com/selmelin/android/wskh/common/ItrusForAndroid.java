/*
 * Adapts a ClientForAndroid to the AndroidSecurity interface as a lazily created singleton.
 * Construction sets the license from the app's label and sets up the admin and user PINs with the
 * default password. Each public operation first verifies the user PIN. Certificates are found by
 * listing them and matching serial numbers against SN. Signing requires such a match, passes
 * "SHA1" over GBK-encoded bytes and strips CRLF pairs from the output, as key requests also do.
 */
package cn.com.selmelin.android.wskh.common;

import android.app.Activity;

import cn.com.selmelin.android.util.LogUtils;

import com.itrus.raapi.implement.ClientForAndroid;

/**
 * 天威证书控件
 */
public class ItrusForAndroid extends AndroidSecurity {
	private static ItrusForAndroid ifa;
	private ClientForAndroid cfa = null;
	/**
	 * Replaced by the two-argument getPrivateKey, after which getCertId and the one-argument
	 * importCert and getPrivateKey verify with the new value.
	 */
	private String password = "0Mozilla";

	private ItrusForAndroid(ClientForAndroid clientForAndroid, Activity context) {
		cfa = clientForAndroid;
		String applicationName = (String) context.getPackageManager()
				.getApplicationLabel(context.getApplicationInfo());
		LogUtils.d("应用名称：" + applicationName);
		LogUtils.d("设置License：" + cfa.SetLicense(applicationName));
		LogUtils.d("初始化pin：" + cfa.CSetAdminPIN("", password, 0));
		LogUtils.d("修改pin：" + cfa.CInitUserPIN(password, password));
	}

	public static AndroidSecurity getInstance(Activity context) {
		if (ifa == null)
			ifa = new ItrusForAndroid(new ClientForAndroid(context), context);
		return ifa;
	}

	@Override
	public String getCertId(String SN) {
		LogUtils.d("验证pin：" + cfa.VerifyUserPIN("", password, 0));
		String[] certArr = cfa.FilterCert("", "", "", 0, 30);
		if (certArr != null) {
			String id = null;
			// Every certificate is checked with no early exit, so if several share SN the last one
			// listed wins; a null list or no match gives null.
			for (String cert : certArr) {
				LogUtils.d("查找证书:" + cert);
				String sn = cfa.GetCertSerialNumber(cert);
				LogUtils.d("查找证书SN:" + sn);
				LogUtils.d("查找证书DN:" + cfa.GetCertSubject(cert));
				if (sn != null && !sn.equals("")) {
					if(sn.equals(SN)){
						id = cert;
					}
				}
			}
			return id;
		}
		return null;
	}

	@Override
	public boolean importCert(String base64Sercurity) {
		LogUtils.d("证书:" + base64Sercurity);
		LogUtils.d("验证pin：" + cfa.VerifyUserPIN("", password, 0));
		int result = cfa.ImportCert("", base64Sercurity);
		LogUtils.d("导入证书结果：" + result);
		LogUtils.d("导入证书错误码：" + cfa.GetLastErrInfo());
		return result == 0;
	}

	@Override
	public boolean importCert(String base64Sercurity, String password) {
		LogUtils.d("证书:" + base64Sercurity);
		LogUtils.d("验证pin：" + cfa.VerifyUserPIN("", password, 0));
		int result = cfa.ImportCert("", base64Sercurity);
		LogUtils.d("导入证书结果：" + result);
		LogUtils.d("导入证书错误码：" + cfa.GetLastErrInfo());
		return result == 0;
	}

	@Override
	public String getPrivateKey(String SN) {
		LogUtils.d("验证pin：" + cfa.VerifyUserPIN("", password, 0));
		String pkcs = cfa.GenCSR("", SN, "", "", "", 2048, "RSA");
		LogUtils.d("请求证书错误码：" + cfa.GetLastErrInfo());
		// CRLF pairs are removed so those line breaks do not reach the caller.
		return pkcs.replace("\r\n", "");
	}
	@Override
	public String getPrivateKey(String SN, String password) {
		this.password = password;
		LogUtils.d("验证pin：" + cfa.VerifyUserPIN("", password, 0));
		String pkcs = cfa.GenCSR("", SN, "", "", "", 2048, "RSA");
		LogUtils.d("请求证书错误码：" + cfa.GetLastErrInfo());
		return pkcs.replace("\r\n", "");
	}

	@Override
	public String signMessage(String StrMess, String SN) throws Exception {
		// getCertId also verifies the PIN and lists certificates; a missing match ends the call
		// with an exception before anything is signed.
		String id = getCertId(SN);
		if (id == null)
			throw new Exception("证书不存在");
		LogUtils.d("验证pin：" + cfa.VerifyUserPIN("", "0Mozilla", 0));
		return cfa.SignMessageBYTE(StrMess.getBytes("GBK"), id, "SHA1",
				2).replace("\r\n", "");
	}

	@Override
	public String signMessage(String StrMess, String SN, String password)
			throws Exception {
		String id = getCertId(SN);
		if (id == null)
			throw new Exception("证书不存在");
		LogUtils.d("验证pin：" + cfa.VerifyUserPIN("", password, 0));
		return cfa.SignMessageBYTE(StrMess.getBytes("GBK"), id, "SHA1",
				2).replace("\r\n", "");
	}
}
