/*
 * Obtains and installs a certificate for the account's phone number. downloadCert polls the server
 * up to six times, one second apart. When a record is ready, it generates a request through
 * WskhCertData, downloads the certificate, imports it into AndroidSecurity and advances the
 * activity; otherwise it asks the server to update or request a certificate and tries again.
 * checkCertAndUpdate skips the work when the serial number is already installed. Otherwise it runs
 * the reload, check, download and import sequence once and can save the result as step data.
 */
package cn.com.selmelin.android.wskh.module.khlc.process;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCertData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.khlc.om.KhlcData;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhZssqThread extends InterruptThread {

    public WskhZssqThread(Context context) {
        super(context);
        this.setShowProgress(true);
    }

    /**
     * Loops until a download succeeds, the thread is stopped or six attempts pass, and returns
     * true only after a successful download. btnZsaz and nextBtn may be null, in which case the
     * activity is not advanced.
     */
    public boolean downloadCert(KhlcData data, KhlcActivity mActivity, Button btnZsaz, Button nextBtn) {
        // Starts true so the do-while body runs at least once. Only a successful download clears
        // it, and clearing it ends the loop.
        boolean zssaFail = true;
        int count = 0;
        // Holds the last server note and is shown as the failure reason once the attempts run out.
        String note = null;
        do {
            try {
                updateProgress("查询证书中...");
                JSONObject result = WskhZssqData.queryCert(data.sjh);
                if (result.optBoolean("success") && result.optJSONObject("certJson") != null) {
                    JSONObject certJsonObject = result.optJSONObject("certJson");
                    // A record with STATUS 1 is downloaded. Config.enbaleTwzs forces the download
                    // regardless of status.
                    if (certJsonObject.optInt("STATUS") == 1 || Config.enbaleTwzs) {
                        boolean szzsjg = download(data, certJsonObject, mActivity, btnZsaz, nextBtn);
                        if (szzsjg) {
                            zssaFail = false;
                        } else {
                            zssaFail = true;
                        }
                    } else {
                        // Any other status asks the server to update the certificate, and the next
                        // attempt queries again.
                        JSONObject updateResult = WskhZssqData.updateCert(data.sjh);
                        note = updateResult.optString("note");
                    }
                } else {
                    int status = result.optInt("status");
                    // For these four status codes, a new certificate request is filed before
                    // retrying. Any other code only records the note.
                    if (status == -1 || status == -103 || status == -2010 || status == -10583) {
                        WskhZssqData.requestCert(mActivity.khlcData.sjh, mActivity.khlcData.userid, mActivity.khlcData.khsp);
                    }
                    note = result.optString("note");
                }
                // Waits one second between attempts. An interrupt during this sleep throws
                // InterruptedException, which the generic catch below treats as a failed attempt.
                Thread.sleep(1000);
                if (isStoped())
                    break;
                // Example: on passes one to five, count becomes 1 through 5 and the loop
                // continues. On the sixth pass it becomes 6, so polling stops after six queries
                // and shows the last note, if there is one.
                if (++count > 5) {
                    if (!TextUtils.isEmpty(note)) {
                        MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, "证书安装失败,请联系客服人员\n[原因:" + note + "]");
                    }
                    break;
                }
            } catch (WskhCertData.CertFailException e) {
                zssaFail = true;
                break;
            } catch (Exception e) {
                LogUtils.d("证书查询异常", e);
                // 查询异常同样间隔1秒、计入次数，停止时结束
                SystemClock.sleep(1000);
                if (isStoped())
                    break;
                if (++count > 5) {
                    MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, "证书安装失败,请联系客服人员\n[原因:" + e.getMessage() + "]");
                    break;
                }
            }
        }
        while (zssaFail);

        return !zssaFail;
    }

    /**
     * Stores CKH, AUTHCODE (as SQM) and SN from the record before downloading, so they stay in
     * data even when the download fails. DN is set only on success. A CertFailException from key
     * generation propagates to downloadCert.
     */
    private boolean download(KhlcData data, JSONObject certJsonObject, final KhlcActivity mActivity, final Button btnZsaz, final Button nextBtn) throws WskhCertData.CertFailException {
        data.CKH = certJsonObject.optString("CKH");
        data.SQM = certJsonObject.optString("AUTHCODE");
        data.SN = certJsonObject.optString("SN");

        updateProgress("下载证书中...");
        AndroidSecurity cfa = AndroidSecurity.getInstance(mActivity);
        String requestCer = WskhCertData.getPrivateKey(cfa, data.khxm, uiHandler, mActivity);

        LogUtils.d("产生证书请求：" + requestCer);
        // CRLF pairs are removed so the request is sent as one unbroken string.
        requestCer = requestCer.replace("\r\n", "");
        JSONObject result = WskhZssqData.downCert(data.CKH, data.SQM, requestCer);

        if (result.optBoolean("success")) {
            // DN is recorded before the import. The import runs inside the log call, so its result
            // is only logged and does not change the return value.
            data.DN = result.optString("DN");
            //安装证书
            LogUtils.d("导入证书：" + cfa.importCert(result.optString("ZSSJ")));
            // The buttons are swapped and the activity advanced only when both buttons are given.
            // The method still returns true when they are not.
            if (btnZsaz != null && nextBtn != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        btnZsaz.setVisibility(View.GONE);
                        nextBtn.setVisibility(View.VISIBLE);
                        mActivity.nextStep(null);
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * 检查或者补录证书
     *
     * @param sj       手机号
     * @param zjlb     证件类别
     * @param zjbh     证件编号
     * @param khxm     客户姓名
     * @param sn       证书序列号
     * @param dn       证书信息
     * @param isStep    是否保存步骤数据
     * @param mActivity 开户流程界面
     * @param yyb       营业部
     * @return true 正常, false 异常
     */
    public boolean checkCertAndUpdate(String sj, String zjlb, String zjbh, String khxm, String sn, String dn, boolean isStep, final KhlcActivity mActivity, String yyb) {
        // Starts true. It is cleared only when the serial number is found installed or a new
        // certificate downloads successfully.
        boolean zssaFail = true;
        String note = null;

        AndroidSecurity cfa = AndroidSecurity.getInstance(mActivity);
        // A non-null id for sn means the certificate is already installed. DN and SN are copied,
        // no server call is made, and step data is never saved on this path.
        if (cfa.getCertId(sn) != null) {
            LogUtils.d("证书已安装");
            mActivity.khlcData.DN = dn;
            mActivity.khlcData.SN = sn;
            zssaFail = false;
        } else {
            try {
                updateProgress("查询证书中...");

                // Re-submits the applicant's details first. The returned ID is then passed as bdid
                // to look up the certificate record.
                JSONObject updateJsonResult = WskhZssqData.reloadCert(sj, zjlb, zjbh, khxm, yyb);
                if (updateJsonResult.optBoolean("success")) {
                    String bdid = updateJsonResult.optString("ID");
                    JSONObject dnResult = WskhZssqData.checkDn(zjlb, zjbh, khxm, bdid);
                    if (dnResult.optBoolean("success") && dnResult.optJSONObject("certJson") != null) {
                        JSONObject certJsonObject = dnResult.optJSONObject("certJson");
                        int STATUS = certJsonObject.optInt("STATUS");
                        // Only STATUS 1 continues to the download. Any other status becomes the
                        // note.
                        if (STATUS == 1) {
                            String requestCer = null;
                            try {
                                requestCer = WskhCertData.getPrivateKey(cfa, khxm, uiHandler, mActivity);
                            } catch (WskhCertData.CertFailException e) {
                                e.printStackTrace();
                                // A key-generation failure returns false at once, without a tip
                                // and without saving step data.
                                return false;
                            }
                            LogUtils.d("产生证书请求：" + requestCer);
                            requestCer = requestCer.replace("\r\n", "");

                            updateProgress("下载证书中...");
                            JSONObject result = WskhZssqData.downCert(certJsonObject.optString("CKH"), certJsonObject.optString("AUTHCODE"), requestCer);
                            if (result.optBoolean("success")) {
                                //安装证书
                                LogUtils.d("导入证书：" + cfa.importCert(result.optString("ZSSJ")));
                                mActivity.khlcData.DN = result.optString("DN");
                                mActivity.khlcData.SN = certJsonObject.optString("SN");
                                // CKH and SQM prefer the values from the download reply and fall
                                // back to the record's values.
                                mActivity.khlcData.CKH = result.optString("CKH", certJsonObject.optString("CKH"));
                                mActivity.khlcData.SQM = result.optString("AUTHCODE", certJsonObject.optString("AUTHCODE"));
                                zssaFail = false;
                            }
                        } else {
                            note = "证书异常:STATUS=" + STATUS;
                        }
                    } else {
                        // Statuses -1 to -4 map to fixed notes. Any other status leaves note null,
                        // so no tip is shown.
                        int status = dnResult.optInt("status");
                        if (status == -1) {
                            note = "未查询到证书申请记录";
                        } else if (status == -2) {
                            note = "证书查询异常status=-2";
                        } else if (status == -3) {
                            note = "对应证书申请流水未审核";
                        } else if (status == -4) {
                            note = "对应证书申请流水审核不通过";
                        }
                    }
                } else {
                    note = updateJsonResult.optString("note");
                }
                // The tip is shown once, for whichever branch set note. An unsuccessful downCert
                // sets no note, so the method returns false silently.
                if (!TextUtils.isEmpty(note)) {
                    MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, "证书安装失败,请联系客服人员\n[原因:" + note + "]");
                }
            } catch (Exception e) {
                // Exceptions are only logged. zssaFail stays true, so the method returns false.
                LogUtils.d("证书查询异常", e);
            }

            // Step data is saved only after a fresh download when isStep is set. The save result
            // decides the return value, so an installed certificate can still return false.
            if (isStep && !zssaFail) {
                JSONObject formJson = new JSONObject();
                try {
                    formJson.put("DN", mActivity.khlcData.DN);
                    formJson.put("SN", mActivity.khlcData.SN);
                    formJson.put("CKH", mActivity.khlcData.CKH);
                    formJson.put("SQM", mActivity.khlcData.SQM);

                    JSONObject updateResult = WskhStepData.saveStepData("zsgl", formJson, sj);
                    if (updateResult.optBoolean("success")) {
                        return true;
                    } else {
                        MsgBuilder.sendMsg(uiHandler, MsgBuilder.SHOW_TIP, updateResult.optString("note"));
                        return false;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return !zssaFail;
    }
}
