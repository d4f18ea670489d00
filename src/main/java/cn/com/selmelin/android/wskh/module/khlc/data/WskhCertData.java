/*
 * Asks the user for a six-digit certificate password from a worker thread and blocks that thread
 * until the prompt ends. The caller posts a CustomDialog to uiHandler, hides the progress
 * indicator, then polls the shared static canGoNext once a second until the dialog's button or its
 * dismissal changes it. getPrivateKey asks for a new password twice and keeps it on KhlcActivity's
 * khlcData. signMessage first tries that stored password and prompts only when it fails. The
 * caller must not be the thread that runs uiHandler, or the posted dialog never gets to run while
 * it sleeps. Each call resets the shared static fields, and concurrent calls would share them.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.util.ErrorTipUtil;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.widget.dialog.CustomDialog;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.zhwskh.R;

/**
 * 数字证书相关
 */
public class WskhCertData {
	
	/**
	 * Dialog now shown: the UI thread assigns it and the waiting thread sets it back to null after
	 * the loop.
	 */
	static CustomDialog customDialog;
	
	static EditText etMm;
	
	/**
	 * 0 while waiting, 1 after AndroidSecurity returned a usable result, 2 when the dialog closed
	 * first; volatile so the polling thread sees the UI thread's write.
	 */
	static volatile int canGoNext = 0;
	
	/**
	 * Result string from AndroidSecurity, written on the UI thread and returned by the waiting
	 * thread.
	 */
	static String note;
	
	/**
	 * 获取私钥
	 * @throws CertFailException
	 */
	public static String getPrivateKey(final AndroidSecurity cfa, final String khxm, final IHandler uiHandler,final Context mActivity) throws CertFailException {
		
		// Reset first, since a value of 1 or 2 left from an earlier call would end the wait at
		// once.
		canGoNext = 0;
		etMm = null;
		note = null;
		
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				customDialog = new CustomDialog(mActivity,R.layout.szzs_mmsz_layout, new CustomDialog.DialogCreateListener() {
					public void onCreate(LinearLayout contentRootView) {
						etMm = (EditText) contentRootView.findViewById(R.id.etmm);
						Button btnQr = (Button) contentRootView.findViewById(R.id.btn_qr);
						final EditText etQrmm = (EditText) contentRootView.findViewById(R.id.qretmm);
						btnQr.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Input must be exactly six digits and equal the confirmation
								// field, e.g. "12345" fails here; on failure an error is set and
								// the dialog stays open.
								if(!etMm.getText().toString().matches("^\\d{6}$")) {
									ErrorTipUtil.setError(etMm, "密码必须为6位数字");
									return;
								}else if(!etMm.getText().toString().equals(etQrmm.getText().toString())) {
									ErrorTipUtil.setError(etQrmm, "证书密码不一致");
									return;
								}
								String password = etMm.getText().toString();
								try {
									// Storing the password lets signMessage reuse it without a
									// prompt; if this throws, the exception is only printed,
									// canGoNext stays 0 and the dialog stays open.
									note = cfa.getPrivateKey(khxm, password);
									if(mActivity instanceof KhlcActivity) ((KhlcActivity) mActivity).khlcData.certPassword = password;
									
									canGoNext = 1;
									customDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
				customDialog.setSizePercent(1.0f, ViewGroup.LayoutParams.WRAP_CONTENT);
				customDialog.setTitleText("数字证书");
				customDialog.setTitleIcon(R.drawable.text_icon);
				customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Success sets 1 before calling dismiss, so only a close without success
						// turns 0 into 2.
						if(canGoNext == 0) canGoNext = 2;
					}
				});
				customDialog.show();
			}
		});
		
		uiHandler.sendMessage(MsgBuilder.build(MsgBuilder.HIDDEN_PROGRESS));
		
		// Interruptions are printed and ignored, so only the dialog can end this wait.
		while(canGoNext == 0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		customDialog = null;
		
		// A closed dialog surfaces as CertFailException with an empty message.
		if(canGoNext == 2) {
			throw new CertFailException("");
		}
		
		if(canGoNext != 1) {
			throw new CertFailException("");
		}
		
		
		// Shows progress again with the txt_zsxd text before returning the key result.
		uiHandler.sendMessage(MsgBuilder.build(MsgBuilder.SHOW_PROGRESS,mActivity.getString(R.string.txt_zsxd)));
		
		return note;
	}
	
	/**
	 * 签名
	 * @throws CertFailException
	 */
	public static String signMessage(final AndroidSecurity cfa, final String sN, final String tip, final IHandler uiHandler,final Context mActivity) throws CertFailException {
		canGoNext = 0;
		etMm = null;
		note = null;
		
		// Password saved by getPrivateKey, available only when the context is a KhlcActivity.
		String password = mActivity instanceof KhlcActivity ? ((KhlcActivity) mActivity).khlcData.certPassword : null;
		if(password != null) {
			try {
				note = cfa.signMessage(tip, sN, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Prompts when there is no stored password, when the stored-password call threw, or when
		// its result contains "KeyStore", the same text the dialog treats as a wrong password.
		if(note == null || note.indexOf("KeyStore") >= 0 ) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					customDialog = new CustomDialog(mActivity,R.layout.szzs_mmsr_layout, new CustomDialog.DialogCreateListener() {
						public void onCreate(LinearLayout contentRootView) {
							etMm = (EditText) contentRootView.findViewById(R.id.etmm);
							Button btnQr = (Button) contentRootView.findViewById(R.id.btn_qr);
							btnQr.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(!etMm.getText().toString().matches("^\\d{6}$")) {
										ErrorTipUtil.setError(etMm, "密码必须为6位数字");
										return;
									}
									String password = etMm.getText().toString();
									try {
										note = cfa.signMessage(tip, sN, password);
										// A "KeyStore" result shows an error and keeps the dialog
										// open for another try; any other result ends the wait.
										if(note.indexOf("KeyStore") >= 0) {
											ErrorTipUtil.setError(etMm, "您输入的密码不正确");
										} else {
											canGoNext = 1;
											customDialog.dismiss();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
								}
							});
						}
					});
					customDialog.setSizePercent(1.0f, ViewGroup.LayoutParams.WRAP_CONTENT);
					customDialog.setTitleText("数字证书");
					customDialog.setTitleIcon(R.drawable.text_icon);
					customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if(canGoNext == 0) canGoNext = 2;
						}
					});
					customDialog.show();
				}
			});
			
			uiHandler.sendMessage(MsgBuilder.build(MsgBuilder.HIDDEN_PROGRESS));
			
			while(canGoNext == 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			customDialog = null;
			
			if(canGoNext == 2) {
				throw new CertFailException("");
			}
			
			if(canGoNext != 1) {
				throw new CertFailException("");
			}
			
			
			// Progress is shown again only on the prompt path; when the stored password worked,
			// the result returns with no UI change.
			uiHandler.sendMessage(MsgBuilder.build(MsgBuilder.SHOW_PROGRESS,mActivity.getString(R.string.txt_save_tip)));
		}
		
		return note;
	}
	
	/**
	 * 数字证书异常
	 */
	public static class CertFailException extends Exception {
		private static final long serialVersionUID = 1L;
		
		public CertFailException(String detailMessage) {
			super(detailMessage);
		}
	}
}
