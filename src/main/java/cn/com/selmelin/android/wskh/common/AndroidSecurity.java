package cn.com.selmelin.android.wskh.common;

import android.app.Activity;

import cn.com.selmelin.android.util.LogUtils;

/**
 * 数字证书控件抽象类
 */
public abstract class AndroidSecurity {
	public static final int INFOSEC = 1;
	public static final int ITRUST = 2;

	/**
	 * Selects the implementation used by getInstance; only 1 picks the INFOSEC control, and any
	 * other value falls to the ITRUS one.
	 */
	public static int CertType = 1;

	/**
	 * Each branch returns a singleton built on the first call, so the Activity passed later is
	 * ignored, and changing CertType afterwards switches to the other singleton.
	 */
	public static AndroidSecurity getInstance(Activity context) {
		AndroidSecurity instance = null;
		if (CertType == INFOSEC) {
			LogUtils.d("中登证书控件");
			instance = InfosecForAndroid.getInstance(context);
		} else {
			LogUtils.d("天威证书控件");
			instance = ItrusForAndroid.getInstance(context);
		}
		return instance;
	}

	/**
	 * 导入证书
	 * 
	 * @return
	 */
	public abstract boolean importCert(String base64Sercurity);

	/**
	 * 导入证书
	 * 
	 * @return
	 */
	public abstract boolean importCert(String base64Sercurity, String password);

	/**
	 * 获取csr
	 * 
	 * @param SN
	 * @return
	 */
	public abstract String getPrivateKey(String SN);

	/**
	 * 获取csr
	 * 
	 * @param SN
	 * @param password
	 * @return
	 */
	public abstract String getPrivateKey(String SN, String password);

	/**
	 * 获取证书ID
	 * 
	 * @param SN
	 * @return
	 */
	public abstract String getCertId(String SN);

	/**
	 * 签名
	 * 
	 * @param SN
	 * @param StrMess
	 * @return
	 * @throws Exception
	 */
	public abstract String signMessage(String StrMess, String SN)
			throws Exception;

	/**
	 * 签名
	 * 
	 * @param SN
	 * @param StrMess
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public abstract String signMessage(String StrMess, String SN,
			String password) throws Exception;
}
