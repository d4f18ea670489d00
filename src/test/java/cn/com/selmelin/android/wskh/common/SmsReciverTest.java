/*
 * Registers SmsReciver for the SMS_RECEIVED action with a listener that keeps the sender and the
 * text it is given. It then broadcasts one intent whose "pdus" extra holds two parts from one
 * sender, and checks that the listener gets the sender and both parts joined in order.
 */
package cn.com.selmelin.android.wskh.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.com.selmelin.android.wskh.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmsReciverTest {
	private String from, body;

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
		// Both parts share a sender, and the expected body is part one followed by part two, so
		// the receiver must join the parts in array order.
		intent.putExtra("pdus", new Object[]{AppDriver.pdu("10690000", "123456是您的验证码，"), AppDriver.pdu("10690000", "五分钟内有效")});
		context.sendBroadcast(intent);
		// The broadcast is delivered on the main looper; idling it runs onReceive before the
		// asserts read the fields.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10690000", from);
		assertEquals("123456是您的验证码，五分钟内有效", body);
	}
}
