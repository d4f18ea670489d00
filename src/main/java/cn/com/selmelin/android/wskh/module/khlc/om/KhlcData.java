/*
 * Mutable holder for one session's applicant data. It carries identity, contact, branch and
 * certificate values (CKH, SQM, DN, SN, certPassword) plus step state in stepData and YXSTR. Only
 * khsp and userid start as ""; other strings start null and sptg starts false.
 */
package cn.com.selmelin.android.wskh.module.khlc.om;

import org.json.JSONArray;
import org.json.JSONObject;

public class KhlcData {
	public String zjfzjg;
	public String zjyxq;
	public String csrq;
	public String xb;
	public String khsp = "";
	public String xl;
	public String mzdm;
	public String zjbh;
	public String zjdz;
	public String sjh;
	public String yyb;
	public String khxm;
	public String yybmc;
	public String yzbm;
	public String userid = "";
	public String CKH;
	public String SQM;

	public JSONObject stepData;
	public JSONArray YXSTR;// 意向
	
	public String FXCSNLMC;
	public String xyid;
	public String DN;
	public String SN;
	public boolean sptg = false;// 是否审批通过
	public String certPassword;// 证书密码，只留在本次开户的内存中供签名使用，不写入存储
}
