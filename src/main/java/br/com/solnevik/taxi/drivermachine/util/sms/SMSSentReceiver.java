/*
 * Turns the result of an SMS sent or delivered broadcast into a short toast. On RESULT_OK either
 * action gets the success text. A failed send gets a no-signal or generic failure text, and a
 * failed delivery gets the delivery-failure text.
 */
package br.com.solnevik.taxi.drivermachine.util.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import br.com.solnevik.taxi.drivermachine.R;

public class SMSSentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String acao = intent.getAction();
		String mensagem = null;
		// The result code is the one attached to the broadcast by its sender.
		int resultCode = getResultCode();
		if (resultCode == Activity.RESULT_OK)
		{
			if (SendSMS.SENT_ACTION.equals(acao))
			{	
				mensagem = context.getString(R.string.sms_entregue_sucesso);
			}
			else if (SendSMS.DELIVERED_ACTION.equals(acao))
			{
				mensagem = context.getString(R.string.sms_entregue_sucesso);
			}
		}
		else
		{
			if (SendSMS.SENT_ACTION.equals(acao))
			{
				// No service or radio off both map to the no-signal message.
				if (resultCode == SmsManager.RESULT_ERROR_NO_SERVICE || resultCode == SmsManager.RESULT_ERROR_RADIO_OFF)
					mensagem = context.getString(R.string.sms_enviado_falha_sem_sinal);
				else
					mensagem = context.getString(R.string.sms_enviado_falha);
				
			}
			else if (SendSMS.DELIVERED_ACTION.equals(acao))
			{
				mensagem = context.getString(R.string.sms_entregue_falha);
			}
		}
		
		// For an action matching neither constant, mensagem stays null. Any exception from showing
		// the toast is swallowed.
		try
		{
			Toast.makeText(context, mensagem, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			
		}
	}
	
}
