/*
 * Lazily created singleton that hands an SMS to the device's messaging app through an
 * ACTION_SENDTO intent. The two action strings are the broadcast actions SMSSentReceiver checks.
 */
package br.com.solnevik.taxi.drivermachine.util.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SendSMS
{
	private static SendSMS instance = null;
	public static SendSMS getInstance()
	{
		if (instance == null)
		{
			instance = new SendSMS();
		}
		
		return instance;
	}
	
	public static final String SENT_ACTION = "br.com.solnevik.taxi.drivermachine.util.sms_enviado";
	public static final String DELIVERED_ACTION = "br.com.solnevik.taxi.drivermachine.util.sms_entregue";
	
	public void sendSMS(Context ctx, String phoneNumber, String message)
	{
		// The "smsto:" URI carries the recipient, and the "sms_body" extra prefills the text,
		// which the user sends from that app.
		Uri sms_uri = Uri.parse("smsto:" + phoneNumber);
		
		Intent sms_intent = new Intent(android.content.Intent.ACTION_SENDTO, sms_uri);
		sms_intent.putExtra("sms_body", message);
		ctx.startActivity(sms_intent);
	}
}
