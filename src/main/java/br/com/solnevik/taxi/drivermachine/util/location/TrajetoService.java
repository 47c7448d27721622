/*
 * An IntentService on the worker named "TXM Trajeto", and each intent it receives is handled with
 * no action.
 */
package br.com.solnevik.taxi.drivermachine.util.location;

import android.app.IntentService;
import android.content.Intent;

public class TrajetoService extends IntentService
{
	TrajetoCorrida trajetoCorrida;
	
	public TrajetoService()
	{
		super("TXM Trajeto");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		
	}
}
