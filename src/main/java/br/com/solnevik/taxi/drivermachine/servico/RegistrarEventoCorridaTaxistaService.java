/*
 * Records a ride event (registro) for a request at solicitacao/registroCorrida, with progress
 * shown. enviar marks the stored request setup as modified and attaches the current GPS position
 * when one exists. It then sends user_id, taxista_id, id, registro, lat and lng. The JSON reply
 * replaces the stored object but keeps the registro value that was sent.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarEventoCorridaTaxistaService extends CoreCommJ {

	private static final String URL = "solicitacao/registroCorrida";
	
	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";
	/**
	 * The request ID goes out under the key "id".
	 */
	private static final String SOLICITACAO_ID = "id";
	private static final String REGISTRO = "registro";
	private static final String LAT = "lat";
	private static final String LNG = "lng";
	
	private RegistrarEventoCorridaTaxistaObj objeto;
	/**
	 * Carries the sent registro value across the reply parse.
	 */
	private String registro_aux;
	
	public RegistrarEventoCorridaTaxistaService(Context c, ICallback callback) {
		super(c, callback, URL, false);
        setShowProgress(true);
    }
	
	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> map = new HashMap<>();
		addParam(map, USER_ID, objeto.getUser_id());
		addParam(map, TAXI_ID, objeto.getTaxista_id());
		addParam(map, SOLICITACAO_ID, objeto.getId());
		addParam(map, REGISTRO, objeto.getRegistro());
		addParam(map, LAT, objeto.getLat());
		addParam(map, LNG, objeto.getLng());
		return map;
	}
	@Override
	protected Serializable prepareToReceive(String result) {
		Gson gson = new Gson();
		// The registro is saved before parsing, because the parsed object replaces objeto. For
		// example, a sent registro of "X" is put back on the reply object even when the reply has
		// a different registro or none at all.
		registro_aux = objeto.getRegistro();
		objeto = gson.fromJson(result, RegistrarEventoCorridaTaxistaObj.class);
		objeto.setRegistro(registro_aux);
		return objeto;
	}
	
	@Override
	public boolean enviar(DefaultObj obj) {
		objeto = (RegistrarEventoCorridaTaxistaObj)obj;
		SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(ctx);
		// Flags the loaded request setup as modified before the event is sent.
		solicitacaoSetupObj.setHouveModificacao();
		GPSDataObj gpsDataObj = LocationGooglePlayRetriever.getInstance(ctx).getCurrentGPSData();
		// With no current GPS data, lat and lng keep whatever values the caller set.
		if (gpsDataObj != null) {
			objeto.setLat(gpsDataObj.getLatitude());
			objeto.setLng(gpsDataObj.getLongitude());
		}
		
		return super.enviar();
	}

}
