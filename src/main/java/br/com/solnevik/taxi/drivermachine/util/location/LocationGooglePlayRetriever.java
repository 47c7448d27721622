/*
 * Keeps one process-wide location hub for the driver app. It registers fused location updates that
 * are delivered to LocationService through a PendingIntent, buffers incoming fixes, picks the most
 * accurate recent one, and saves positions in UltimaPosicaoSetupObj. Each fix passed to
 * didReceiveNewLocationFix becomes the shared latest fix and feeds TrajetoManager. During an
 * accepted request it then reports when the driver is near the pickup address; otherwise it checks
 * blocked areas and whether the driver has left the saved position area. It also answers GPS
 * status queries and runs forward and reverse geocoding on an AsyncTask, returning the result
 * through ICallbackAddress on the main thread. setupLocationUpdates must run before any fused
 * last-location read can return data, because the fused client is created there.
 */
package br.com.solnevik.taxi.drivermachine.util.location;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.mapa.ICallbackAddress;
import br.com.solnevik.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.GCM.PollingService;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.solnevik.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.telas.EnderecoObj;
import br.com.solnevik.taxi.drivermachine.servico.RegistrarEventoCorridaTaxistaService;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Singleton: the fix buffer, the latest fix and the fused client live in the one instance, while
 * the GPS-enabled and mock flags are static.
 */
@SuppressWarnings("Convert2MethodRef")
public class LocationGooglePlayRetriever {
	/**
	 * Action of the local broadcast sent when the driver enters or leaves a blocked area.
	 */
	public static final String INTENT_TAXISTA_AREA_BLOQUEIO = "INTENT_TAXISTA_AREA_BLOQUEIO";
	/**
	 * Limits used by isQualityOK; 33 m/s × 3.6 is 118.8 km/h.
	 */
	private static final float C_150_METROS = 150f;
	private static final float C_33_METROS_POR_SEGUNDO = 33f; //120km por hora
	/**
	 * Age window for getBestFix: fixes older than now minus 30000 ms are skipped.
	 */
	private static long TRINTA_SEGUNDOS = 30 * 1000;
	private static LocationGooglePlayRetriever instance;
	/**
	 * Last GPS provider state seen by isGPSEnabled. It starts false, so the first call that finds
	 * GPS on sends a provider-change broadcast.
	 */
	private static boolean isGPSEnabled;
	/**
	 * Copied from the most recent fix given to addFix.
	 */
	private static boolean isMockLocationActive;
	private FusedLocationProviderClient mFusedLocationClient;
	/**
	 * Kept so that setupLocationUpdates and stopRetrieval remove the same registration that was
	 * made.
	 */
	private PendingIntent mPendingIntent;
	private Intent mIntentService;
	/**
	 * Built once by getLocationRequest and then reused, so interval values changed after the first
	 * call are not picked up.
	 */
	private static LocationRequest locReq;
	/**
	 * Requested interval of 3000 ms; updates may arrive as often as every 1000 ms.
	 */
	private static long UPDATE_INTERVAL = 1000 * 3;
	private static long FASTEST_UPDATE_INTERVAL = 1000;
	/**
	 * Set from the last known location during setup and from every new fix; the getEndereco
	 * overload without coordinates reads it.
	 */
	private GPSDataObj gpsDataObj = null; //Qual o melhor GPS Obj que eu recebi na sessão
	private ArrayList<GPSDataObj> listFixes = null; //Lista de Fixes que será verificado quando o serviço de posição do google der callback
	private Context context = null;
	private long lastReconnection = 0L;
	
	private LocationGooglePlayRetriever(Context context) {
		// The application context is stored because the singleton lives for the whole process; a
		// context passed to later getInstance calls is ignored.
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized LocationGooglePlayRetriever getInstance(Context context){
		if (instance == null){
			instance = new LocationGooglePlayRetriever(context);
		}
		return instance;
	}


	/**
	 * Synchronized with getBestFix and clearFixes, so the list is never changed while it is being
	 * scanned. The mock flag always reflects only the last fix added.
	 */
	public synchronized void addFix(GPSDataObj gpsDataObj) {
		isMockLocationActive = gpsDataObj.isMock();
		if (listFixes == null) {
			listFixes = new ArrayList<>();
		}
		listFixes.add(gpsDataObj);
	}
	
	private synchronized void clearFixes(){
		if (listFixes != null) {
			listFixes.clear();
		}
		else{
			listFixes = new ArrayList<>();
		}
	}

	/**
	 * Keeps only valid fixes no older than 30 s and picks the one with the lowest accuracy value.
	 * The winner is saved, and the buffer is cleared in every case, so each fix is considered at
	 * most once. Returns null when the buffer is missing or no fix qualifies.
	 */
	public synchronized GPSDataObj getBestFix() {
		GPSDataObj gpsObjToReturn = null;
		if (listFixes != null) {
			// Example: at now = 100000 the reference is 70000, so a fix taken at 69999 is skipped.
			long tempoReferencia = System.currentTimeMillis() - TRINTA_SEGUNDOS;
			
			for (GPSDataObj gpsObj : listFixes) {
				if (!Util.invalidPosition(gpsObj)) {
					if (gpsObj.getQuando() >= tempoReferencia) {
						if (gpsObjToReturn == null) {
							gpsObjToReturn = gpsObj;
						}
						else{
							// With <=, a later fix of equal accuracy replaces an earlier one.
							// Example: accuracies 12, 8, 8 select the third fix.
							if (gpsObj.getAcuracia() <= gpsObjToReturn.getAcuracia()){
								gpsObjToReturn = gpsObj;
							}
						}
					}
				}
			}
			if (gpsObjToReturn != null) {
				UltimaPosicaoSetupObj.carregar(context).salvarLocalizacao(context, gpsObjToReturn);
			}
		}
		
		// Runs even when nothing was chosen, so old or invalid fixes do not carry over to the next
		// call.
		clearFixes();
		return gpsObjToReturn;
	}

	/**
	 * Uses the caller's context rather than the stored application context because the dialog has
	 * to be shown in a window. It cannot be dismissed by back or by touching outside, and the OK
	 * button only cancels it.
	 */
	private void createGpsDisabledAlert(Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder
			.setMessage(R.string.gps_desligado)
			.setTitle(R.string.aviso)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton(R.string.ok, (dialog, id) -> dialog.cancel());
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns false only when both the GPS and the network providers are off; either one on counts
	 * as active.
	 */
	public boolean checkGPSActive(boolean alertIfInactive, Context contexto) {
		LocationManager locationManager = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		if ((!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) && ((!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))) {
			if (alertIfInactive) {
				createGpsDisabledAlert(contexto);
			}
			return false;
		}
		return true;
	}

	/**
	 * Starts from the position last saved in shared prefs, tags it with its stored flow plus "D"
	 * and marks it as coming from prefs. When the fused last-location task has already finished,
	 * its location can replace that position, but only if it is newer.
	 */
	public GPSDataObj getCurrentGPSData() {
		UltimaPosicaoSetupObj lastAppPos = UltimaPosicaoSetupObj.carregarForceSharedPrefs(context);
		GPSDataObj gpsObjReturn = new GPSDataObj();
		gpsObjReturn.setLatitude(lastAppPos.getLat());
		gpsObjReturn.setLongitude(lastAppPos.getLng());
		gpsObjReturn.setAcuracia(lastAppPos.getAcuracia());
		gpsObjReturn.setQuando(lastAppPos.getMomento());
		if (lastAppPos.hasVelocidade()) {
			gpsObjReturn.setVelocidade(lastAppPos.getVelocidade());
		}
		gpsObjReturn.addFluxo(lastAppPos.getFluxo());
		gpsObjReturn.addFluxo("D");
		gpsObjReturn.setFromPrefs(true);

		if (mFusedLocationClient != null) {
			if (hasFusedLocation()) {
				Location location = null;
				try {
					location = getLastFusedLocation();
					UltimaPosicaoSetupObj lastAppPosFused = UltimaPosicaoSetupObj.carregarForceSharedPrefs(context);
					//I recover the speed without triggering another location update request
					if (Util.getCalcularVelocidadeGPS(context) && lastAppPosFused != null && !Util.invalidPosition(lastAppPosFused.getLng(), lastAppPosFused.getLat())) {
						double distanciaEntre2GPS = Util.calcularDistanciaMetrosByLongLat(lastAppPosFused.getLng(), location.getLongitude(),
								lastAppPosFused.getLat(), location.getLatitude());
						// The elapsed time keeps its fraction of a second, so a gap under one
						// second still gives a finite speed.
						double tempoDecorrido = Math.abs((location.getTime() - lastAppPosFused.getMomento()) / 1000d);
						float velocidadeMedia = (float) (distanciaEntre2GPS / tempoDecorrido);
						location.setSpeed(velocidadeMedia);
					}
				}
				catch(Exception ex){
					//Just ignoring it
				}
				if (location != null) {
					// saveLocation also writes the newer fix to prefs and appends "F" to the
					// carried-over flow.
					if (location.getTime() > gpsObjReturn.getQuando()) {
						gpsObjReturn = saveLocation(location, gpsObjReturn.getFluxo());
					}
				}
			}
		}

		return gpsObjReturn;
	}

	public boolean isMockLocationActive() {
		return isMockLocationActive;
	}

	public void startRetrieval() {
		setupLocationUpdates();
	}

	/**
	 * Does nothing when setup never ran. An IllegalStateException from the client is ignored.
	 */
	public void stopRetrieval() {
		try {
			if (mFusedLocationClient != null) {
				mFusedLocationClient.removeLocationUpdates(mPendingIntent);
			}
		}
		catch (IllegalStateException e){
			//ignorado
		}
	}

	/**
	 * Speed becomes null when the Location has none. The flow is the given prefix followed by "F".
	 */
	private GPSDataObj saveLocation(Location location, String addToLog){
		GPSDataObj gpsData = new GPSDataObj(location.getLongitude(), location.getLatitude());
		gpsData.setAcuracia(location.getAccuracy());
		gpsData.setQuando(location.getTime());
		gpsData.setVelocidade((location.hasSpeed() ? Float.valueOf(location.getSpeed()) : null));
		gpsData.addFluxo(addToLog+"F");

		//Salvar para controlar se a posicao recebida atrasada é posterior a esta
		UltimaPosicaoSetupObj.carregar(context).salvarLocalizacao(context, gpsData);
		return gpsData;
	}

	/**
	 * Needs fine or coarse permission; with neither, the driver is logged out and nothing is
	 * registered. Calling this again first removes the registration held by the previous
	 * PendingIntent, so registrations do not pile up.
	 */
	public void setupLocationUpdates() {
		int permissionState = ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION);
		boolean permissionState2 = ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		if (permissionState != PackageManager.PERMISSION_GRANTED
				&& !permissionState2) {
			TaxiSetupObj.carregar(context).doLogout(context);
			return;
		}

		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
		// Runs asynchronously. When the listener fires, the result is tagged "[0]" and becomes
		// gpsDataObj.
		mFusedLocationClient.getLastLocation()
			.addOnSuccessListener(location -> {
				if (location != null) {
					gpsDataObj = saveLocation(location, "[0]");
				}
			});

		if (mPendingIntent != null) {
			mFusedLocationClient.removeLocationUpdates(mPendingIntent);
		}
		mIntentService = new Intent(context, LocationService.class);
		// Request code 11 with FLAG_UPDATE_CURRENT keeps the same PendingIntent identity across
		// calls and updates its intent data.
		mPendingIntent = PendingIntent.getService(context, 11, mIntentService, PendingIntent.FLAG_UPDATE_CURRENT);

		// Permission is checked again right before requestLocationUpdates, with the same logout
		// outcome as the first check.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			TaxiSetupObj.carregar(context).doLogout(context);

			return;
		}
		mFusedLocationClient.requestLocationUpdates(getLocationRequest(),
				mPendingIntent);
	}


	/**
	 * Verifica se a acurácia e a velocidade do GPS estão abaixo dos limites aceitos
	 */
	public boolean isQualityOK(GPSDataObj gpsData) {
		// Both limits are strict. Example: accuracy 149.9 m with speed 20 m/s passes, while
		// accuracy exactly 150 m fails.
		return gpsData.getAcuracia() < C_150_METROS
				&& gpsData.getVelocidade() < C_33_METROS_POR_SEGUNDO;
	}

	/**
	 * Created lazily with high-accuracy priority and cached in a static field.
	 */
	public static LocationRequest getLocationRequest() {
		if (locReq == null) {
			locReq = LocationRequest.create()
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
					.setInterval(UPDATE_INTERVAL)
					.setFastestInterval(FASTEST_UPDATE_INTERVAL);
		}
		return locReq;
	}

	/**
	 * Método principal de consultar o endereço de uma coordenada com o serviço de geocode
	 * Quando receber a resposta chamará o ICallbackAddress e passará por ele então para a thread invocadora do método
	 */
	public void getEndereco(Context contexto, double latitude, double longitude, ICallbackAddress iListDropEnderecoObj) {
		// A null callback means there is nobody to answer, so no task is started.
		if (iListDropEnderecoObj == null) {
			return;
		}
		//Carrega dados do GPS
		GPSDataObj gpsToEmulateForFindLocation = new GPSDataObj(longitude, latitude);
		// doInBackground reads the parameters by position: context, query, callback. A GPSDataObj
		// in the second slot selects reverse geocoding.
		new EnderecoAsyncTask().execute(contexto, gpsToEmulateForFindLocation, iListDropEnderecoObj);
	}

	/**
	 * Método principal de consultar as coordenadas de um endereço com o serviço de geocode
	 * Quando receber a resposta chamará o ICallbackAddress e passará por ele então para a thread invocadora do método
	 */
	public void getEndereco(Context contexto, String strEndereco, ICallbackAddress iListDropEnderecoObj) {
		if (iListDropEnderecoObj == null) {
			return;
		}
		// A String in the second slot selects forward geocoding, which counts as valid only when a
		// LatLng is found.
		new EnderecoAsyncTask().execute(contexto, strEndereco, iListDropEnderecoObj);
	}

	/**
	 * Método principal de consultar o endereço da última coordenada recebida com o serviço de geocode
	 * Quando receber a resposta chamará o ICallbackAddress e passará por ele então para a thread invocadora do método
	 */
	public void getEndereco(Context contexto, ICallbackAddress iListDropEnderecoObj) {
		if (iListDropEnderecoObj == null) {
			return;
		}
		//Carrega dados do GPS
		if (gpsDataObj == null) {
			// With no fix yet, the callback gets null synchronously on the caller's thread.
			iListDropEnderecoObj.callback(null);
			return;
		}
		new EnderecoAsyncTask().execute(contexto, gpsDataObj, iListDropEnderecoObj);
	}

	/**
	 * Método que detecta se o GPS está ligado ou desligado
	 */
	public boolean isGPSEnabled(Context contexto) {
		// Only the GPS provider is read here, unlike checkGPSActive, which also accepts the
		// network provider.
		LocationManager locationManager = (LocationManager) contexto.getSystemService( Context.LOCATION_SERVICE );
		boolean statusGPS = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );

		//Detectou uma mudança no status do provider de localização
		if (isGPSEnabled != statusGPS){
			isGPSEnabled = statusGPS;
			//disparar um broadcast para o sistema
			sendBroadcastChangeProvider(contexto);
		}

		return statusGPS;
	}

	/**
	 * Método que dispara um broadcast de alteração de Provedor de localização
	 */
	private void sendBroadcastChangeProvider(Context contexto){
		Util.dlog("A enviar broadcast de mudança de provider de localização");
		// Sent through LocalBroadcastManager, so only receivers registered locally for this system
		// action name get it.
		Intent provider = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
		LocalBroadcastManager.getInstance(contexto).sendBroadcast(provider);
	}

	/**
	 * Processa uma nova localização recebida
	 */
	public void didReceiveNewLocationFix(GPSDataObj gpsData) {
		// Every fix is stored as the latest fix, buffered and added to the trajectory before any
		// branching.
		gpsDataObj = gpsData;
		addFix(gpsData);
		TrajetoManager.getInstance(context).addPosition(gpsData);
		SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(context);

		if(StatusSolicitacaoEnum.isSolicitacaoAtiva(context)){
			// The pickup report is made once per request: it is skipped once the flag is set, and
			// only the ACEITO status triggers it.
			if (!solObj.getPassou_arredores_local()) {
				String statusAtual = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
				if (StatusSolicitacaoEnum.ACEITO.getData().equals(statusAtual)) {
					int raioArredoresPartida = solObj.getBandeira_chamada().getRaio_arredores_partida();
					double distanciaEmMetrosAoEnderecoDePartida = Util.calcularDistanciaMetrosByLongLat(
							gpsData.getLongitude(), solObj.getEndereco().getLng(),
							gpsData.getLatitude(), solObj.getEndereco().getLat());
					// Example: with a radius of 200 m, a fix 180 m from the pickup address
					// triggers the report.
					if (distanciaEmMetrosAoEnderecoDePartida <= raioArredoresPartida) {
						ControlPollingService pollingService = MessageController.getInstance(context).getPollingService();
						// Without a polling service nothing is sent and the flag stays unset, so a
						// later fix inside the radius tries again.
						if (pollingService == null)
							return;

						//Enviar ao servidor que o taxista está nos arredores do local de partida (ATENCAO: MEXA APENAS NO ACEITO)
						pollingService.post(new Runnable() {
							@Override
							public void run() {
								RegistrarEventoCorridaTaxistaService service = new RegistrarEventoCorridaTaxistaService(context, new ICallbackIncompletePost() {
									@Override
									public void callback(String errorMessage, Serializable serializable) {
										boolean fail = true;
										if (serializable != null) {
											RegistrarEventoCorridaTaxistaObj obj = (RegistrarEventoCorridaTaxistaObj) serializable;
											if (obj.isSuccess()) {
												fail = false;
												// The flag is set and saved before the response is
												// applied to the request.
												solObj.setPassou_arredores_local(true);
												solObj.salvar(context);
												solObj.updateFromRegistroCorrida(context, obj.getResponse());
											}
										}
										// A null response and an unsuccessful one are treated
										// alike: a non-empty error message is logged, followed by
										// a generic exception.
										if (fail) {
											if (!Util.ehVazio(errorMessage)) {
												Crashlytics.log(errorMessage);
											}
											Crashlytics.logException(new Exception("Erro ao registrar Proximidade com o endereço de partida"));
										}
									}

									@Override
									public void onIncompletePost(Throwable ex) {
									}
								});

								FcmConfigObj configObj = FcmConfigObj.carregar(context);
								TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(context);
								// The payload carries the push token, the request id, the driver
								// id and the nearby-pickup event code.
								RegistrarEventoCorridaTaxistaObj roc = new RegistrarEventoCorridaTaxistaObj();
								roc.setUser_id(configObj.getToken());
								roc.setId(solObj.getSolicitacaoID());
								roc.setTaxista_id(taxiSetupObj.getTaxistaID());
								roc.setRegistro(RegistroCorridaEnum.ARREDORES_DO_LOCAL.getData());
								service.enviar(roc);
							}
						});

					}
				}
			}
		}
		else{
			// No active request: check blocked areas and the saved position area.
			UltimaPosicaoSetupObj ultimaPosicaoSetupObj = UltimaPosicaoSetupObj.carregar(context);

			// The point is stored as latitude then longitude, the order passed to taxistaNaArea.
			double[] ponto = new double[2];
			ponto[0] = gpsData.getLatitude();
			ponto[1] = gpsData.getLongitude();
			TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(context);
			ConfiguracaoTaxistaSetupObj configObj = ConfiguracaoTaxistaSetupObj.carregar(context);
			//Antes de tudo, verificar se o taxista entrou em alguma área de bloqueio
			//Se a área mudou, mostrar a mensagem de entrada ou de saída
			ConfiguracaoObj.AreaTaxista areaACarregar = null;
			// The first area that contains the point wins. The result is null when there is no
			// list or no match.
			if (configObj.getAreas_bloqueio() != null && configObj.getAreas_bloqueio().length > 0) {
				for (ConfiguracaoObj.AreaTaxista area : configObj.getAreas_bloqueio()) {
					if (Util.taxistaNaArea(area.getVertices(), ponto)) {
						areaACarregar = area;
						break;
					}
				}
			}

			// An empty string stands for no area. Example: leaving area "7" compares "7" with "",
			// so null is stored and the exit toast is shown.
			String areaAtual = taxiSetupObj.getAreaBloqueio() != null ? taxiSetupObj.getAreaBloqueio().getArea_id() : "";
			String areaCarregar = areaACarregar != null ? areaACarregar.getArea_id() : "";
			if (!areaAtual.equals(areaCarregar)) {
				taxiSetupObj.setAreaBloqueio(areaACarregar);
				final ConfiguracaoObj.AreaTaxista areaBloqueioFinal = areaACarregar;
				// Posted to the main looper because the toast and sound must run there, and this
				// method can be called from other threads.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(INTENT_TAXISTA_AREA_BLOQUEIO);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						if (areaBloqueioFinal != null) {
							Toast.makeText(context.getApplicationContext(), String.format(context.getString(R.string.area_bloqueio_entrada), areaBloqueioFinal.getNome()), Toast.LENGTH_LONG).show();
							ManagerUtil.playAreaBloqueio();
						} else {
							Toast.makeText(context.getApplicationContext(), String.format(context.getString(R.string.area_bloqueio_saida)), Toast.LENGTH_LONG).show();
						}
					}
				});
			}

			//Se saiu da área atual, enviar a posição imediatamente
			double[][] areaAtualAppPos = ultimaPosicaoSetupObj.getAreaAtual();
			// With no saved area there is nothing to check. Leaving the saved area sends the
			// position right away instead of waiting for the next poll.
			if (areaAtualAppPos != null && !Util.taxistaNaArea(areaAtualAppPos, ponto)) {
				PollingService pollingService = MessageController.getInstance(context).getPollingService();
				if (pollingService != null) {
					try {
						pollingService.callServicePosicaoNow();
					} catch (Exception ex) {
						//ignorado
					}
				}
			}
		}
	}

	/**
	 * Logs the driver out and returns null without permission. It also returns null when there is
	 * no client or the task failed.
	 */
	public Location getLastFusedLocation() {
		int permissionState = ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION);
		boolean permissionState2 = ActivityCompat.checkSelfPermission(context,
			Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		if (permissionState != PackageManager.PERMISSION_GRANTED
				&& !permissionState2) {
			TaxiSetupObj.carregar(context).doLogout(context);
			return null;
		}

		// This reads only an already completed lastLocation task and does not wait for it, so it
		// returns null while the task is still pending. One task is asked for and read.
		Task<Location> lastLocation = mFusedLocationClient != null ? mFusedLocationClient.getLastLocation() : null;
		if (lastLocation != null && lastLocation.isComplete()) {
			if (lastLocation.isSuccessful()) {
				return lastLocation.getResult();
			}
		}
		return null;
	}

	public boolean hasFusedLocation() {
		// Returns true whenever the task has already finished successfully, even if its result is
		// null; callers still check the location for null.
		Task<Location> lastLocation = mFusedLocationClient != null ? mFusedLocationClient.getLastLocation() : null;
		if (lastLocation != null && lastLocation.isComplete()) {
			if (lastLocation.isSuccessful()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports through the callback with a null error and a GPSDataObj. Without permission the
	 * driver is logged out and the callback is never called.
	 */
	public void getLastFusedLocation(final ICallback cbk) {
		int permissionState = ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION);
		boolean permissionState2 = ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		if (permissionState != PackageManager.PERMISSION_GRANTED
				&& !permissionState2) {
			TaxiSetupObj.carregar(context).doLogout(context);
			return;
		}


		// Before location updates are set up there is no client, and nothing to report.
		if (mFusedLocationClient == null) return;

		// A callback may be invoked twice: once synchronously with the cached result (tagged "M")
		// and again when the listener fires (tagged "N"). One task is asked for and read.
		Task<Location> lastLocation = mFusedLocationClient.getLastLocation();
		if (lastLocation.isComplete()) {
		    if (lastLocation.isSuccessful() && lastLocation.getResult() != null) {
		        GPSDataObj gpsFusedObj = new GPSDataObj(lastLocation.getResult());
		        gpsFusedObj.addFluxo("M");
		        cbk.callback(null, gpsFusedObj);
            }
        }
		lastLocation
			.addOnSuccessListener(location -> {
				if (location != null) {
				GPSDataObj gpsFusedObj = new GPSDataObj(location);
				gpsFusedObj.addFluxo("N");
				cbk.callback(null, gpsFusedObj);
				}
			});
	}

	/**
	 * Runs a geocoding query with up to 3 attempts and a 2000 ms sleep before each retry, so
	 * waiting adds up to about 4 s on top of the geocoder calls. onPostExecute hands the result to
	 * the callback captured in doInBackground.
	 */
	private class EnderecoAsyncTask extends AsyncTask<Object, Void, EnderecoObj> {
		private ICallbackAddress cb = null;
		private Context contexto;

		@Override
		protected EnderecoObj doInBackground(Object... params) {
			Context mContext = (Context)params[0];
			contexto = mContext.getApplicationContext();
			GPSDataObj gpsData = null;
			String strEndereco = null;
			// The runtime type of the second parameter chooses reverse geocoding (GPSDataObj) or
			// forward geocoding (String).
			boolean passouGPSData = params[1] instanceof GPSDataObj;
			if (passouGPSData) {
				gpsData = (GPSDataObj)params[1];
			}
			else{
				strEndereco = (String)params[1];
			}
			cb = (ICallbackAddress)params[2];
			EnderecoObj enderecoObj = null;
			boolean isEnderecoValido = false;
			int tentativas = 3;
			// Example: the first attempt throws and the second gives a valid address, so the loop
			// ends with tentativas at 1.
			while (!isEnderecoValido && tentativas > 0) {
				try {
					if (tentativas < 3) {
						Thread.sleep(2000);
					}

					if (passouGPSData) {
						// A null Address from the search makes translateAddress throw, and the
						// catch counts that as a failed attempt. A reverse lookup is valid only
						// with a non-empty city and street.
						enderecoObj = translateAddress(searchLocationGeocoder(gpsData.getLatitude(), gpsData.getLongitude(), 1, contexto));
						isEnderecoValido = !Util.ehVazio(enderecoObj.getCidade()) && !Util.ehVazio(enderecoObj.getEndereco());
					} else {
						enderecoObj = translateAddress(searchLocationGeocoder(strEndereco, 1, contexto));
						isEnderecoValido = enderecoObj.getLatLng() != null;
					}
				} catch (Exception ex) {
					//tenta novamente na próxima tentativa
				}
				tentativas--;
			}

			//Se depois de todas as tentativas ainda não tiver melhorado
			if (!isEnderecoValido) {
				// After all attempts fail, the result is replaced by a new EnderecoObj. It is
				// cleared unless it reports finishing; in that case the flag is reset and, for
				// coordinate lookups, the address text is filled with the coordinates.
				enderecoObj = new EnderecoObj();
				if (!enderecoObj.isFinishing()) {
					enderecoObj.apagar();
				} else {
					enderecoObj.setFinishing(false);
					if (gpsData != null) {
						enderecoObj.setEndereco(String.format(contexto.getResources().getString(R.string.tripaddressfinshingerror), gpsData.getLatitudeString(), gpsData.getLongitudeString()));
					}
				}
			}
			return enderecoObj;
		}

		/**
		 * Pesquisa as coordenadas de um endereço através do Geocoder
		 */
		private Address searchLocationGeocoder(String address, int maxResults, Context context) {
			Geocoder coder = new Geocoder(context, Locale.getDefault());
			List<Address> results;
			String errorMessage = "Lat/Lng inválida";
			try {
				results = coder.getFromLocationName(address, maxResults);
				errorMessage = "";
			}
			catch (IOException ex) {
				errorMessage = "Serviço indisponível";
				results = null;
			}
			catch (IllegalArgumentException e) {
				results = null;
			}
			if ((results != null) && (results.size() != 0)) {
				Address origin = results.get(0);
				return origin;
			}
			return null;
		}

		/**
		 * Pesquisa o endereço de uma coordenada através do Geocoder
		 */
		private Address searchLocationGeocoder(double latitude, double longitude, int maxResults, Context context) {
			Geocoder coder = new Geocoder(context, Locale.getDefault());
			List<Address> results;
			String errorMessage = "Lat/Lng inválida";
			try {
				results = coder.getFromLocation(latitude, longitude, maxResults);
				errorMessage = "";
			}
			catch (IOException ex) {
				errorMessage = "Serviço indisponível, verifique sua conexão com a internet";
				results = null;
			}
			catch (IllegalArgumentException e) {
				results = null;
			}
			if ((results != null) && (results.size() != 0)) {
				return results.get(0);
			}
			return null;
		}

		/**
		 * Logs the JSON before wrapping it.
		 */
		private EnderecoObj translateJsonAddress(JSONObject jsonObject) {
			Crashlytics.log("Address: " + jsonObject.toString());
			return new EnderecoObj(jsonObject);
		}

		/**
		 * Logs the Address before wrapping it; a null address throws here.
		 */
		private EnderecoObj translateAddress(Address address) {
			Crashlytics.log("Address: " + address.toString());
			return new EnderecoObj(address);
		}

		@Override
		protected void onPostExecute(final EnderecoObj result) {
			cb.callback(result);
		}
	}

	private static JSONObject searchLocationJson(double latitude, double longitude, int maxResults, Context context) throws Exception {
		return null;
	}

	private static JSONObject searchLocationJson(String address, int maxResults, Context context) throws Exception {
		return null;
	}

	/**
	 * Fetches a URL with an HTTP GET and parses the body as UTF-8 JSON. It returns null if the
	 * request fails, and an empty JSONObject if the body is not valid JSON, because the empty
	 * object is assigned before parsing.
	 */
	private static class ParserJson {
		public static JSONObject getJSONfromURL(String url) {
			JSONObject jObj = null;
			try {
				URL cURL = new URL(url);
				// The multi-argument URI constructor quotes illegal characters in path and query,
				// which a plain URL string would leave raw.
				URI uri = new URI(cURL.getProtocol(), cURL.getUserInfo(), cURL.getHost(), cURL.getPort(), cURL.getPath(), cURL.getQuery(), cURL.getRef());
				HttpGet httpGet = new HttpGet(uri);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				String json = EntityUtils.toString(httpEntity, "UTF-8");
				jObj = new JSONObject();
				jObj = new JSONObject(json);
			} catch (Exception e) {
				// Every failure is only logged; callers see a null or an empty result.
				Util.dlog("Error in http connection " + e.toString());
			}
			return jObj;
		}
	}

}
