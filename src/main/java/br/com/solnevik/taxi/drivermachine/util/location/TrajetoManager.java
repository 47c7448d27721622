/*
 * Records a taxi ride's GPS route in two stages, accepted and in progress, each in its own
 * TrajetoCorrida keyed to the current request ID from the SolicitacaoSetupObj loaded at
 * construction. addPosition sends each fix to the recorder that matches the request's status and
 * also appends it to the ride's GPX file. The getters and addPosition replace a recorder when the
 * current ride ID no longer matches it. novoTrajetoCorrida stores the latest ride ID in shared
 * preferences and clears the previous ride's stored route. limparTrajeto drops both recorders for
 * a ride and removes that preference entry.
 */
package br.com.solnevik.taxi.drivermachine.util.location;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class TrajetoManager
{
	public static String TRAJETO_MANAGER_PREF = "TRAJETO_MANAGER";
	public static String TRAJETO_HISTORICO = "TrajetoCorrida_historico";
	
	private Context ctx;
	private static TrajetoManager instance = null;
	private SolicitacaoSetupObj solObj;
	private TrajetoCorrida trajetoAceito;
	private TrajetoCorrida trajetoEmAndamento;
	
	/**
	 * Lazy singleton: the Context passed on the first call is kept, and later arguments are
	 * ignored.
	 */
	public static synchronized TrajetoManager getInstance(Context ctx)
	{
		if (instance == null)
		{
			instance = new TrajetoManager(ctx);
		}
		return instance;
	}
	
	/**
	 * Public, so instances can also be built outside getInstance, each with its own recorders.
	 */
	public TrajetoManager(Context ctx)
	{
		this.solObj = SolicitacaoSetupObj.carregar(ctx);
		this.ctx = ctx;
	}
	
	public void addPosition(GPSDataObj p)
	{
		// Without an active request ID the fix is dropped.
		if (Util.ehVazio(solObj.getSolicitacaoID())) return;
		
		String idCorrida = solObj.getSolicitacaoID();
		if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus()))
		{
			// A recorder left over from another ride is cleared and replaced before the fix is
			// stored.
			if (trajetoEmAndamento == null || !trajetoEmAndamento.getId_corrida().equals(idCorrida))
			{
				if (trajetoEmAndamento != null) trajetoEmAndamento.clear();
				trajetoEmAndamento = novoTrajetoCorrida(idCorrida, StatusSolicitacaoEnum.EM_ANDAMENTO);
			}
			
			// Once a recorder is marked finalizado, further fixes are neither kept nor written to
			// GPX.
			if (!trajetoEmAndamento.finalizado)
			{
				trajetoEmAndamento.addPosition(p);
				// The GPX entry is tagged 2 in this branch and 1 in the accepted branch.
				Util.addPosicaoNoArquivoGPX(ctx, idCorrida, 2, p);
			}
		}
		else if (StatusSolicitacaoEnum.ACEITO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus()))
		{
			if (trajetoAceito == null || !trajetoAceito.getId_corrida().equals(idCorrida))
			{
				// Unlike the in-progress branch, this goes through limparTrajeto, which also
				// closes the GPX file and removes the stored ride ID before novoTrajetoCorrida
				// starts them again.
				if (trajetoAceito != null) limparTrajeto(trajetoAceito.getId_corrida());
				trajetoAceito = novoTrajetoCorrida(idCorrida, StatusSolicitacaoEnum.ACEITO);
			}
			
			if (!trajetoAceito.finalizado)
			{
				trajetoAceito.addPosition(p);
				Util.addPosicaoNoArquivoGPX(ctx, idCorrida, 1, p);
			}
		}
	}
	
	/**
	 * Read-only: unlike getTrajetoEmAndamento, it returns null instead of creating a recorder when
	 * none matches the current ride.
	 */
	public ArrayList<LatLng> obterTrajetoKalman()
	{
		if (Util.ehVazio(solObj.getSolicitacaoID())) return null;
		
		String idCorrida = solObj.getSolicitacaoID();
		if (trajetoEmAndamento == null || !trajetoEmAndamento.getId_corrida().equals(idCorrida)) return null;
		return trajetoEmAndamento.obterTrajetoKalman(); 
	}
	
	/**
	 * Returns the accepted-stage recorder for the current ride, creating it on demand, or null
	 * when there is no request ID.
	 */
	public TrajetoCorrida getTrajetoAceito()
	{
		if (Util.ehVazio(solObj.getSolicitacaoID())) return null;
		
		String idCorrida = solObj.getSolicitacaoID();
		Crashlytics.log("getTrajetoAceito()");
		if (trajetoAceito == null || !trajetoAceito.getId_corrida().equals(idCorrida))
		{
			if (trajetoAceito != null) trajetoAceito.clear();
			trajetoAceito = novoTrajetoCorrida(idCorrida, StatusSolicitacaoEnum.ACEITO);
		}
		return trajetoAceito;
	}
	
	public TrajetoCorrida getTrajetoEmAndamento()
	{
		if (Util.ehVazio(solObj.getSolicitacaoID())) return null;
		String idCorrida = solObj.getSolicitacaoID();
		Crashlytics.log("getTrajetoEmAndamento()");
		if (trajetoEmAndamento == null || !trajetoEmAndamento.getId_corrida().equals(idCorrida))
		{
			if (trajetoEmAndamento != null) trajetoEmAndamento.clear();
			trajetoEmAndamento = novoTrajetoCorrida(idCorrida, StatusSolicitacaoEnum.EM_ANDAMENTO);
		}
		return trajetoEmAndamento;
	}
	
	/**
	 * Returns an empty string for any status other than accepted or in progress, and when there
	 * is no ride.
	 */
	public String getTrajetoCodificado(StatusSolicitacaoEnum status)
	{
		TrajetoCorrida trajeto = null;
		if (StatusSolicitacaoEnum.ACEITO.getData().equals(status.getData()))
			trajeto = getTrajetoAceito();
		else if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(status.getData()))
			trajeto = getTrajetoEmAndamento();
		else
			return "";
		// trajeto is null only when the current request ID is empty.
		return trajeto == null ? "" : trajeto.getEncodedPolyline();
	}
	
	/**
	 * Example: if the preference holds ride "A" and idCorrida is "B", a recorder for "A" is built
	 * with this status and cleared, and then "B" is stored. The same ID is left alone.
	 */
	public TrajetoCorrida novoTrajetoCorrida(String idCorrida, StatusSolicitacaoEnum status)
	{
		Crashlytics.log("novoTrajetoCorrida(" + idCorrida + ", " + status.getData() + ")");
		Util.iniciarArquivoGPX(ctx, solObj.getSolicitacaoID());
		SharedPreferences settings = ctx.getSharedPreferences(TRAJETO_MANAGER_PREF, 0);
		String trajetoAnterior = settings.getString(TRAJETO_HISTORICO, "");
		SharedPreferences.Editor editor = settings.edit();
		if (!Util.ehVazio(trajetoAnterior) && !trajetoAnterior.equals(idCorrida))
		{
			TrajetoCorrida trajetoLimpar = new TrajetoCorrida(trajetoAnterior, status, ctx);
			trajetoLimpar.clear();
		}
		editor.putString(TRAJETO_HISTORICO, idCorrida);
		// commit writes synchronously, so the stored ID is updated before the new recorder is
		// returned.
		editor.commit();
		return new TrajetoCorrida(idCorrida, status, ctx);
	}
	
	public void limparTrajeto(String idCorrida)
	{
		Crashlytics.log("Limpando trajeto da OS " + idCorrida);
		
		// The log call runs first, but nothing is cleared when there is no current request ID.
		if (Util.ehVazio(solObj.getSolicitacaoID())) return;
		
		if (trajetoEmAndamento != null && trajetoEmAndamento.getId_corrida().equals(idCorrida))
		{
			trajetoEmAndamento.clear();
			trajetoEmAndamento = null;
		}
		if (trajetoAceito != null && trajetoAceito.getId_corrida().equals(idCorrida))
		{
			trajetoAceito.clear();
			trajetoAceito = null;
		}
		// The GPX file is closed and the stored ID is removed even when neither recorder belonged
		// to this ride.
		Util.encerrarArquivoGPX(ctx, idCorrida);
		SharedPreferences settings = ctx.getSharedPreferences(TRAJETO_MANAGER_PREF, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(TRAJETO_HISTORICO);
		editor.commit();
	}
	
	public String getLogCorrida(String idCorrida)
	{
		// Reads the ride's text log, named from TXM_FILE_LOG_PREFIX, the ride ID and ".txt".
		String filename = TrajetoCorrida.TXM_FILE_LOG_PREFIX + idCorrida + ".txt";
		return Util.readFromFile(filename, ctx);
	}
	
	/**
	 * Only the in-progress recorder of the current ride supplies a filtered position. Otherwise
	 * the result is null.
	 */
	public GPSDataObj getCurrentKalmanLocation()
	{
		String idCorrida = solObj.getSolicitacaoID();
		if (trajetoEmAndamento != null && !Util.ehVazio(idCorrida) && trajetoEmAndamento.getId_corrida().equals(idCorrida))
		{
			return trajetoEmAndamento.getLastKalmanPosition();
		}
		return null;
	}
}
