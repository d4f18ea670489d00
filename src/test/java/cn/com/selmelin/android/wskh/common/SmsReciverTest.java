package cn.com.selmelin.android.wskh.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmsReciverTest {
	private String from, body;

	/** A GSM SMS-DELIVER PDU from a national number, with a UCS-2 body. */
	private static byte[] pdu(String number, String text) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[]{0x00, 0x04, (byte) number.length(), (byte) 0x81});
		String n = number.length() % 2 == 1 ? number + "F" : number;
		for (int i = 0; i < n.length(); i += 2) {
			b.write(Integer.parseInt("" + n.charAt(i + 1) + n.charAt(i), 16));
		}
		byte[] ud = text.getBytes("UTF-16BE");
		b.write(new byte[]{0x00, 0x08, 0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x23, (byte) ud.length});
		b.write(ud);
		return b.toByteArray();
	}

	@Test
	public void smsReceivedBroadcastGivesSenderAndBody() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.registerReceiver(new SmsReciver(new SmsReciver.ReceviceListener() {
			public void setData(String f, String data) {
				from = f;
				body = data;
			}
		}), new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[]{pdu("10690000", "123456是您的验证码，"), pdu("10690000", "五分钟内有效")});
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10690000", from);
		assertEquals("123456是您的验证码，五分钟内有效", body);
	}
}
