/*
 * Sends the driver's current position to the server on polling ticks and stores what the reply
 * says. execute takes the best fix from the location retriever, or else its last known data. It
 * refuses to send when GPS is off, or when a simulated location is active and not allowed. During
 * a ride it swaps in the Kalman-filtered location, then posts through a TaxiPosicaoService that is
 * created once and reused. The reply updates the saved UltimaPosicaoSetupObj, may trigger a
 * pending-rides request when the driver enters an area, and is passed to MessageController and the
 * optional callback. The static running and lastRunningFalse keep a second send from starting
 * while one is pending, unless the pending one is over two minutes old.
 */
package br.com.solnevik.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.solnevik.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.CorridasPendentesService;
import br.com.solnevik.taxi.drivermachine.servico.RegistrarErroService;
import br.com.solnevik.taxi.drivermachine.servico.TaxiPosicaoService;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;
import br.com.solnevik.taxi.drivermachine.util.location.TrajetoManager;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;

public class SE_TaxiPosicao extends ServiceExecutor {


    /**
     * Default interval in ms while an order is accepted, used when the server sent no positive
     * interval.
     */
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING_ORDER_ACCEPTED = 20000;
    /**
     * Default interval in ms without an accepted order.
     */
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING_NO_ORDER = 30000;
    private static final long UM_MINUTO = 60000;
    public Double longitude;
    public Double latitude;
    /**
     * Elapsed-realtime time of the most recent send attempt; the two-minute stale check measures
     * from it.
     */
    private static long lastRunningFalse = 0;
    /**
     * Static, so shared by all instances. It is true from the start of a send until its answer
     * arrives or the send is refused.
     */
    private static boolean running = false;
    private boolean geoLocOK = false;
    /**
     * Built on the first send and reused by later ticks.
     */
    private TaxiPosicaoService service;
    private LocationGooglePlayRetriever locRet;
    private GPSDataObj gpsDataObj = new GPSDataObj();

    public SE_TaxiPosicao(Context context) {
        super(context);
        // Starts retrieval at construction so a fix may already exist by the first execute.
        locRet = LocationGooglePlayRetriever.getInstance(context);
        locRet.startRetrieval();
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void execute() {
        super.execute();

        // Reacquires the retriever if it was never set.
        if (locRet == null) {
            locRet = LocationGooglePlayRetriever.getInstance(context);
        }

        // Prefers the best fix. When there is none, it falls back to the current GPS data, and a
        // marker appended to the fix's flow trail records which path supplied it.
        gpsDataObj = locRet.getBestFix();
        if (gpsDataObj == null) {

            //obtem a ultima localizacao
            gpsDataObj = locRet.getCurrentGPSData();
            //se mesmo assim não tiver, volta
            if (gpsDataObj == null) {
                // With no location at all, it logs and returns without touching running.
                RegistrarErroService.registrar(context, "Posicao", "GpsDataObj nulo");
                return;
            }

            gpsDataObj.addFluxo("I");
        } else {
            gpsDataObj.addFluxo("H");
        }

        // Restarts retrieval after each read so the next tick can get a fresh fix.
        locRet.startRetrieval();

        boolean isFakeGPSON;

        // Below API 23 the device-wide mock-location setting is checked; from 23 on, the fix's own
        // mock flag is used.
        if(Build.VERSION.SDK_INT < 23) {
            // verifica se a localizacao eh simulada
            isFakeGPSON = ManagerUtil.isMockLocationOn(context);
        } else {
            isFakeGPSON = gpsDataObj.isMock();
        }

        //não envia se estiver ativo uma localizacao simulada e a configuracao estiver desligada
        if (!locRet.isGPSEnabled(context) || (!Util.getPermiteFakeGPS(context) && isFakeGPSON)) {

            if(!locRet.isGPSEnabled(context)) {
                RegistrarErroService.registrar(context, "Posicao", "Gps desativado");
            } else if(isFakeGPSON) {
                RegistrarErroService.registrar(context, "Posicao", "Localização simulada");
            }

            // Clears running so a blocked tick does not hold off later ones.
            running = false;

        } else {

            // Example: a send starts at t=0 and gets no answer. A tick at t=90 s logs and returns;
            // a tick at t=130 s passes the 120 s limit, resets running and sends again.
            if (running) {
                //ainda em execução há menos de 2 minutos: avisa e não refaz a requisição
                if (SystemClock.elapsedRealtime() - lastRunningFalse <= DOIS_MINUTOS) {
                    Crashlytics.logException(new Exception("Refazendo requisição com menos de 2 minutos"));
                    return;
                }
                running = false;
            }

            //obtem a geolocalizacao
            geoLocOK = !Util.invalidPosition(gpsDataObj.getLongitude(), gpsDataObj.getLatitude());

            // se possui solicitacao em andamento
            if (!Util.ehVazio(solObj.getSolicitacaoID())) {

                // obtem geolocalizacao do kalman
                GPSDataObj kalmanLoc = TrajetoManager.getInstance(context).getCurrentKalmanLocation();
                // se localizacao eh valida
                if (kalmanLoc != null && !Util.invalidPosition(kalmanLoc.getLongitude(), kalmanLoc.getLatitude())) {
                    Crashlytics.log("Trocando: " + gpsDataObj.toString() + " => " + kalmanLoc);
                    // The Kalman location replaces the raw fix only when it exists and has a valid
                    // position.
                    gpsDataObj = kalmanLoc;
                    gpsDataObj.addFluxo("K");
                }

            }

            if (geoLocOK) {

                // Set before sending. It is the reference point for the two-minute stale check
                // above, and running blocks a resend until the answer arrives.
                lastRunningFalse = SystemClock.elapsedRealtime();
                running = true;

                // Loaded fresh on each send; the attempt time is saved into it just before
                // sending.
                final UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregar(context);

                final TaxiPosicaoObj taxiPosicaoObj = new TaxiPosicaoObj();
                taxiPosicaoObj.setTaxista_id(taxiSetupObj.getTaxistaID());
                taxiPosicaoObj.setUser_id(confObj.getToken());
                taxiPosicaoObj.setLatitude(gpsDataObj.getLatitude());
                taxiPosicaoObj.setLongitude(gpsDataObj.getLongitude());
                taxiPosicaoObj.setAcuracia(gpsDataObj.getAcuracia());

                // Speed is set only when the fix carries one; otherwise the field is left unset.
                if (gpsDataObj.hasVelocidade()) {
                    taxiPosicaoObj.setVelocidade(gpsDataObj.getVelocidade());
                }

                // adicionar o tempo decorrido entre a resposta da ultima localizacao
                taxiPosicaoObj.setTempoDecorrido(gpsDataObj.getQuando());

                // eliminar parte inicial do fluxo, deixar somente os ultimos caracteres
                final String fluxoGPS = gpsDataObj.getFluxo();
                // guarda somente os últimos 100 caracteres
                final int sizeFluxo = 100;

                // The trail is cut to its last 100 characters; for example, a 130-character trail
                // keeps substring(30).
                taxiPosicaoObj.setFluxo(fluxoGPS.length() > sizeFluxo ? fluxoGPS.substring(fluxoGPS.length() - sizeFluxo) : fluxoGPS);

                // existe solicitacao
                if(solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null) {
                    String status = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
                    if (StatusSolicitacaoEnum.ACEITO.getData().equals(status)) {
                        taxiPosicaoObj.setKm(solObj.getKm());
                        taxiPosicaoObj.setSec(solObj.getSec());
                    } else {
                        taxiPosicaoObj.setKm("0");
                        taxiPosicaoObj.setSec("0");
                    }
                }

                if (service == null) {
                    service = new TaxiPosicaoService(context, new ICallback() {
                        @Override
                        public void callback(String message, Serializable serializable) {

                            // Cleared on every answer, null included, so the next tick may send.
                            running = false;
                            if (serializable != null) {
                                // se a resposta foi ok
                                TaxiPosicaoObj obj = (TaxiPosicaoObj) serializable;
                                if (obj.isSuccess()) {
                                    Util.dlog("GEOLOC ENVIADOS");
                                    // Stores the time of the last successful send.
                                    objSetup.setUltima_tentativa_ok(Util.getCurrentDate());
                                    if (obj.getResponse() != null) {
                                        final MessageController mc = MessageController.getInstance(context);
                                        //preenche os dados da ultima posicao
                                        objSetup.setPontoApoio(Util.getSafeString(obj.getResponse().getPa()));
                                        objSetup.setPosicaoFilaPA(Util.getSafeString(obj.getResponse().getPf()));
                                        objSetup.setTextoPunicao(Util.getSafeString(obj.getResponse().getAvt()));
                                        objSetup.setPreferenciaPA(obj.getResponse().getPreferencia());
                                        objSetup.setTravadoPA(obj.getResponse().getPreferencia());

                                        /*
                                         * Se o POST de posição adicionou o taxista à uma área: chama o método corridasPendentes
                                         * para exibir para ele na telinha
                                         * */
                                        if (obj.getResponse().getPa() != null) {
                                            if (obj.getResponse().getVertices() != null) {
                                                ManagerUtil.playMudaArea();
                                                objSetup.setAreaAtual(obj.getResponse().getVertices());
                                                CorridasPendentesService service = new CorridasPendentesService(context, new ICallback() {
                                                    @Override
                                                    public void callback(String message, Serializable serializable) {
                                                        if (serializable != null) {
                                                            CorridasPendentesObj response = (CorridasPendentesObj) serializable;
                                                            // se foi sucesso
                                                            if (response.isSuccess()) {
                                                                CorridasPendentesObj.CorridaPendenteJson[] pendentes = response.getResponse().getPendentes();
                                                                if (pendentes != null && pendentes.length > 0) {
                                                                    for (CorridasPendentesObj.CorridaPendenteJson pendente : pendentes) {
                                                                        if (pendente.getArea_nome().equals(obj.getResponse().getPa())) {
                                                                            ManagerUtil.playBipSolicitacaoPendente();
                                                                            mc.notificationFromPollingArrived(serializable);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                });

                                                CorridasPendentesObj requestObj = new CorridasPendentesObj();
                                                requestObj.setUser_id(FcmConfigObj.carregar(context).getToken());
                                                requestObj.setTaxista_id(TaxiSetupObj.carregar(context).getTaxistaID());
                                                service.enviar(requestObj);
                                            }
                                        } else {
                                            // With no support point, the stored area is cleared.
                                            objSetup.setAreaAtual((double[][]) null);
                                        }

                                        // The server's tc and tn are saved as the with-ride and
                                        // without-ride intervals in seconds, which
                                        // getTimeWaitingNextPolling reads.
                                        Integer intervaloTaxiComCorrida = Util.getSafeInteger(obj.getResponse().getTc());
                                        Integer intervaloTaxiSemCorrida = Util.getSafeInteger(obj.getResponse().getTn());
                                        objSetup.setIntervaloPollingPosicaoTaxiComCorrida(intervaloTaxiComCorrida);
                                        objSetup.setIntervaloPollingPosicaoTaxiSemCorrida(intervaloTaxiSemCorrida);
                                        mc.notificationFromPollingArrived(obj);
                                    } else {
                                        // sem dados na resposta, limpa a area atual e os pontos de apoio
                                        objSetup.clear();
                                    }
                                    // Saved only on the success path; the earlier save covers the
                                    // attempt time.
                                    objSetup.salvarMensageriaPALogs(context);
                                }
                                // The external callback gets every non-null answer, whether it
                                // succeeded or not.
                                if (callback != null) {
                                    callback.callback(message, serializable);
                                }
                            } else {
                                // A null answer is logged with the current elapsed-realtime
                                // timestamp, and the external callback is not called.
                                long elapsedRealtimeNow = SystemClock.elapsedRealtime();
                                if (!Util.ehVazio(message)) {
                                    Crashlytics.log(message);
                                    RegistrarErroService.registrar(context, "Posicao", "Erro ao enviar a posição (" + elapsedRealtimeNow + "): " + message);
                                } else {
                                    RegistrarErroService.registrar(context, "Posicao", "Erro ao enviar a posição (" + elapsedRealtimeNow + ")");
                                }
                                Crashlytics.setLong("Exception", elapsedRealtimeNow); //para procurar como String algo como "Exception", longValue, ""
                                Crashlytics.logException(new Exception("Erro ao enviar a posição."));
                            }
                        }
                    });
                }
                // Position sends run in the background with no progress indicator.
                service.setShowProgress(false);
                // The attempt time is saved before sending, so it is kept even if the send fails.
                objSetup.setUltima_tentativa(Util.getCurrentDate());
                objSetup.salvarMensageriaPALogs(context);

                // When the send is refused up front, the failure message is logged and running is
                // cleared so the next tick can retry.
                if (!service.enviar(taxiPosicaoObj)) {
                    RegistrarErroService.registrar(context, "Posicao", "Erro ao tentar enviar a posição: " + service.getMensagemFalha());
                    running = false;
                }
            } else {
                // An invalid lat/lng is logged and running cleared; nothing is sent.
                RegistrarErroService.registrar(context, "Posicao", "Lat/Lng inválida");
                running = false;
            }
        }
    }

    @Override
    public int getTimeWaitingNextPolling() {

        final UltimaPosicaoSetupObj posicaoSetupObj = UltimaPosicaoSetupObj.carregar(context);

        // For example, a stored with-ride interval of 15 gives 15000 ms, while null or 0 gives the
        // 20000 ms default; the without-ride case works the same with 30000 ms.
        if (solObj.isOrderAccepted()) { // possui solicitacao
            return posicaoSetupObj != null && posicaoSetupObj.getIntervaloPollingPosicaoTaxiComCorrida() != null && posicaoSetupObj.getIntervaloPollingPosicaoTaxiComCorrida() > 0 ? posicaoSetupObj.getIntervaloPollingPosicaoTaxiComCorrida() * 1000 : TIME_WAITING_UNTIL_NEXT_POLLING_ORDER_ACCEPTED;
        } else { // nao possui solicitacao
            return posicaoSetupObj != null && posicaoSetupObj.getIntervaloPollingPosicaoTaxiSemCorrida() != null && posicaoSetupObj.getIntervaloPollingPosicaoTaxiSemCorrida() > 0 ? posicaoSetupObj.getIntervaloPollingPosicaoTaxiSemCorrida() * 1000 : TIME_WAITING_UNTIL_NEXT_POLLING_NO_ORDER;
        }

    }

}
