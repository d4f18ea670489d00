/*
 * Joins every PDU of an incoming SMS broadcast into one text and passes the sender and that text
 * to the listener given at construction.
 */
package cn.com.selmelin.android.wskh.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * 短信接收器：收到android.provider.Telephony.SMS_RECEIVED时把发送号码和内容（多段合并）交给监听器
 */
public class SmsReciver extends BroadcastReceiver {
	public interface ReceviceListener {
		void setData(String from, String data);
	}

	private ReceviceListener listener;

	public SmsReciver(ReceviceListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		String from = null;
		String body = "";
		for (Object pdu : pdus) {
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
			// Each part overwrites the sender, so the last part's address is reported, while
			// bodies are appended in PDU order.
			from = sms.getOriginatingAddress();
			body += sms.getMessageBody();
		}
		listener.setData(from, body);
	}
}
