/*
 * Keeps pending ride-finalization requests in the private SharedPreferences file
 * "SHARED_PREFS_FINALIZACAO" and drives an SE_CorridaFinalizada job for each one until it reports
 * its duty completed. onStartCommand copies the intent extras into the shared fields and persists
 * them as one entry. run then loads the highest-keyed entry through buscarProximoID, builds the
 * job via FactoryPollingService, and re-executes it on a wait interval the job supplies. A
 * completed request is deleted and the next one loaded; when none remain or the try budget runs
 * out, the service stops itself.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import br.com.solnevik.taxi.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.solnevik.taxi.drivermachine.obj.GCM.Polling.SE_CorridaFinalizada;
import br.com.solnevik.taxi.drivermachine.obj.shared.SharedPreferencesSet;
import br.com.solnevik.taxi.drivermachine.util.Util;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TaxiFinalizacaoCorridaAndroidService extends PollingService
{
	/**
	 * Budget for qtdTries: each execute adds 10 and each check that finds the job still running
	 * adds 3. A job never seen running therefore gets 51 executes, because 0 through 500 pass the
	 * check and 510 fails it, before it times out.
	 */
	private static final int MAX_TRIES = 500;
	private static final String PREFIXO = "FINALIZACAO_";
	/**
	 * Gives "QTDERROSFINALIZACAO_", which does not start with PREFIXO, so buscarProximoID never
	 * mistakes a retry counter for a pending request.
	 */
	private static final String PREFIXO_QTD_ERROS = "QTDERROS" + PREFIXO;
	private String taxistaID;
	private String solicitacaoID;
	private String lat;
	private String lng;
	/**
	 * A request's timeout counter climbs to this value and the next timeout deletes it, so the
	 * request is dropped on its 41st timed-out run.
	 */
	private static final Integer MAX_TIMEOUT_TIMES = 40;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return new LocalBinder();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent stores nothing and leaves the fields as they were.
		if (intent != null)
		{
			taxistaID = intent.getStringExtra("taxista_id");
			solicitacaoID = intent.getStringExtra("solicitacao_id");
			lat = intent.getStringExtra("latitude");
			lng = intent.getStringExtra("longitude");
			// Runs after the four fields are set, since it reads them rather than taking
			// arguments.
			adicionarDadosNaoFinalizados();
		}
	    return super.onStartCommand(intent, flags, startId);
	}

	public class LocalBinder extends Binder
	{
		TaxiFinalizacaoCorridaAndroidService getService()
		{
			return TaxiFinalizacaoCorridaAndroidService.this;
		}
	}

	public void excluirIDFinalizado(String idSolicitacao)
	{
		// Removes the pending entry and its three companion keys together, in one synchronous
		// commit.
		SharedPreferences.Editor editor = getSharedPreferences("SHARED_PREFS_FINALIZACAO", MODE_PRIVATE).edit();
		SharedPreferencesSet.removeStringSet(editor, prepararChaveSolicitacaoID(idSolicitacao));
		editor.remove(prepararChaveSolicitacaoID(idSolicitacao, PREFIXO_QTD_ERROS));
		editor.remove(prepararChaveSolicitacaoID(idSolicitacao, "ERROFINALIZACAO_"));
		editor.remove(prepararChaveSolicitacaoID(idSolicitacao, "DERROFINALIZACAO_"));
		Util.dlog("---- SOLICITACAO ID = " + idSolicitacao + " EXCLUIDA DA LISTA -- " + this.getClass().getName());
		editor.commit();
	}
	
	/**
	 * Returns true with solicitacaoID, taxistaID, lat and lng loaded from the highest pending key,
	 * or false when none exist or the entry cannot be parsed.
	 */
	public boolean buscarProximoID()
	{
		SharedPreferences sharedPrefs = getSharedPreferences("SHARED_PREFS_FINALIZACAO", MODE_PRIVATE);
		Map<String,?> map = sharedPrefs.getAll();
		if (map != null && map.size() != 0)
		{
			solicitacaoID = null;
			try
			{
				Set<String> set = new TreeSet<String>();
				for (String item : map.keySet() )
				{
					if (item.startsWith(PREFIXO))
						set.add(item);
				}
				
				// Only non-request keys, such as retry counters, remain, so the whole file is
				// wiped.
				if ( set.size() == 0 )
				{
					SharedPreferences.Editor editor = sharedPrefs.edit();
					for (String item : map.keySet() )
					{
						editor.remove(item);
					}
					editor.commit();
					
					Util.dlog("---- SERVICO " + this.getClass().getName() + "  NENHUM ID buscarProximoID");
					return false;
				}
				String keys[] = set.toArray(new String[set.size()]);
				// ORDENA O ARRAY DE FORMA CRESCENTE E USA A MAIOR CHAVE
				Arrays.sort(keys);
				String chave = keys[keys.length - 1];
				// For "FINALIZACAO_000000000000123" the second part is "000000000000123", and
				// parseLong then turns it into "123" without the leading zeros.
				solicitacaoID = chave.split("_")[1];
				solicitacaoID = String.valueOf(Long.parseLong(solicitacaoID));
				
				// Fewer than three parts throws and drops this request; a value holding an extra
				// "_" shifts lat and lng. The limit -1 keeps an empty lng as the third part.
				String[] dados = ((String) map.get(chave)).split("_", -1);
				taxistaID = dados[0];
				lat = dados[1];
				lng = dados[2];
			}
			catch( Exception e )
			{
				Util.dlog("---- SERVICO " + this.getClass().getName() + "  EXCEPTION buscarProximoID");
				// solicitacaoID was cleared before the try, so it is non-null here only if the
				// failure came after the id was parsed. Deleting that entry keeps a malformed one
				// from being picked again on every call; an earlier failure removes nothing.
				if (solicitacaoID != null)
				{
					excluirIDFinalizado(solicitacaoID);
				}
				return false;
			}

			return true;
		}
		Util.dlog("---- SERVICO " + this.getClass().getName() + "  NENHUM ID buscarProximoID");
		return false;
	}
	
	public void adicionarDadosNaoFinalizados()
	{
		// lng may be empty, which is why the reader splits with limit -1.
		if (Util.ehVazio(taxistaID) || Util.ehVazio(solicitacaoID) || Util.ehVazio(lat))
			return;
		SharedPreferences.Editor editor = getSharedPreferences("SHARED_PREFS_FINALIZACAO", MODE_PRIVATE).edit();
		// Stores a value such as "42_-23.5_-46.6" under this request's key, replacing any earlier
		// entry for the same id.
		editor.putString(prepararChaveSolicitacaoID(), taxistaID + "_" + lat + "_" + lng);
		
		Util.dlog("---- SOLICITACAO ID = " + solicitacaoID + " ADICIONADA NA LISTA " + this.getClass().getName());
		editor.commit();
	}
	
	private void tratarTimeout(String idSolicitacao)
	{
		String chaveQtd = prepararChaveSolicitacaoID(idSolicitacao, PREFIXO_QTD_ERROS);
		
		SharedPreferences sharedPrefs = getSharedPreferences("SHARED_PREFS_FINALIZACAO", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		Integer qtd = sharedPrefs.getInt(chaveQtd, 0);

		// excluirIDFinalizado commits its own editor, so in this branch the later commit has
		// nothing to write.
		if (qtd >= MAX_TIMEOUT_TIMES)
		{
			excluirIDFinalizado(idSolicitacao);
			Util.dlog("---- SOLICITACAO ID = " + idSolicitacao + " REMOVIDA DA LISTA DE TIMEOUT E DA PERSISTENCIA " + this.getClass().getName());
		}
		else
		{
			qtd++;
			editor.putInt(chaveQtd, qtd);
			Util.dlog("---- SOLICITACAO ID = " + idSolicitacao + " NA LISTA DE TIMEOUT " + qtd + " VEZ(ES) " + this.getClass().getName());
		}
		editor.commit();
	}
	
	private String prepararChaveSolicitacaoID()
	{
		return prepararChaveSolicitacaoID(solicitacaoID, TaxiFinalizacaoCorridaAndroidService.PREFIXO);
	}
	
	private String prepararChaveSolicitacaoID(String idSolicitacao)
	{
		return prepararChaveSolicitacaoID(idSolicitacao, TaxiFinalizacaoCorridaAndroidService.PREFIXO);
	}
	
	private String prepararChaveSolicitacaoID(String idSolicitacao, String prefixo)
	{
		return prefixo + Util.padLeft(idSolicitacao,  15, '0');
	}
	
	@Override
	public void run()
	{
		// Cleared on entry; an interrupt during the 4 s start delay sets it again, so the loop is
		// skipped.
		this.stop = false;

		try
		{
			Thread.sleep(4000);
		}
		catch (Exception e)
		{
			this.stop = true;
		}
		
		SE_CorridaFinalizada servicoFinalizada = null;

		// -1 is below the starting currentTime of 0, so the first pass polls at once.
		int timeWaitNextPolling = -1;
		int qtdTries = 0;
		long currentTime = 0;
		long currentMilli;
		
		while (!stop)
		{
			if (timeWaitNextPolling < currentTime)
			{
				// SEM SERVICO ATUAL, BUSCA A PROXIMA SOLICITACAO PENDENTE
				if ( servicoFinalizada == null)
				{
					if (buscarProximoID())
					{
						servicoFinalizada = (SE_CorridaFinalizada)FactoryPollingService.getInstance().getServiceCorridaFinalizada(this, solicitacaoID, taxistaID, lat, lng);
					}
					else
					{
						this.stop = true;
						continue;
					}
				}
				// currentTime counts the milliseconds slept since the last poll and is compared
				// with this value on each pass.
				timeWaitNextPolling = servicoFinalizada.getTimeWaitingNextPolling();
				if ( qtdTries <= MAX_TRIES )
				{
					if (!servicoFinalizada.isRunning())
					{
						if (servicoFinalizada.isDutyCompleted())
						{
							excluirIDFinalizado(servicoFinalizada.getSolicitacaoID());
							// RECOMECA DO ZERO PARA A PROXIMA SOLICITACAO
							servicoFinalizada = null;
							timeWaitNextPolling = -1;
							qtdTries = 0;
							currentTime = 0;
							continue;
						}
						servicoFinalizada.execute();
						qtdTries += 10;
					}
					else
					{
						qtdTries += 3;
					}
				}
				else
				{
					// A timeout stops the whole service even if other requests are pending; the
					// timed-out request keeps its entry unless its counter had reached the limit.
					tratarTimeout(servicoFinalizada.getSolicitacaoID());
					this.stop = true;
				}
				currentTime = 0;
			}
			try
			{
				currentMilli = System.currentTimeMillis();
				Thread.sleep(1000);
				// Adds the time actually measured rather than assuming a full 1000 ms.
				currentTime += (System.currentTimeMillis() - currentMilli);
			}
			catch (InterruptedException e)
			{
				this.stop = true;
			}
		}
		Util.dlog("---- ENCERRANDO SERVICO - STOPSELF");
		stopSelf();
	}
}
