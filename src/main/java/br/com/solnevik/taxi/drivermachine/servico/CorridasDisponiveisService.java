/*
 * Polls a driver's available, pending and scheduled rides and reacts to them. enviar stores the
 * request and clears the modification flag in SolicitacaoSetupObj, and prepareToSend sends user_id
 * and taxista_id. prepareToReceive parses the reply and pushes its lists into the shared
 * CorridasDisponiveisTaxiObj singleton. While the taxi is free, it also reports newly returned
 * ride ids through AvistarCorridaService. It then decides whether to play the available-ride
 * sound, raise the pending notification or stop the sound loop. The popup ride and the sound
 * timestamp are static and shared by every instance.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.AvistarCorridaObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CorridasDisponiveisService extends CoreCommJ {

    private static final String URL = "solicitacao20/listaDisponiveis";
    private static final String USER_ID = "user_id";
    private static final String TAXI_ID = "taxista_id";

    /**
     * Set only through setCorridasDisponiveis, which stores the result of clone() on the argument,
     * or null when the argument is null or clone throws CloneNotSupportedException.
     */
    private static CorridasDisponiveisObj staticCorridaDisponivel = null;
    private CorridasDisponiveisObj objeto;

    /**
     * Milliseconds of the last available-ride sound; it is static so the 3-second spacing holds
     * across instances, and starting at 0 lets the first check pass.
     */
    private static long lastTimestamp = 0;

    public static CorridasDisponiveisObj getCorridaDisponivelPopupTaxista() {
        return staticCorridaDisponivel;
    }

    public static void setCorridasDisponiveis(CorridasDisponiveisObj corridaDisponivel) {
        if (corridaDisponivel == null) {
            staticCorridaDisponivel = null;
        }
        else {
            try {
                staticCorridaDisponivel = corridaDisponivel.clone();
            } catch (CloneNotSupportedException e) {
                staticCorridaDisponivel = null;
                e.printStackTrace();
            }
        }
    }

    public CorridasDisponiveisService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String jsonString) {

        TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(ctx);
        boolean isTaxiLivre = StatusTaxiEnum.LIVRE.getData().equals(taxiSetup.getStatus().getData());

        Gson gson = new Gson();
        objeto = gson.fromJson(jsonString, CorridasDisponiveisObj.class);
        // Runs before any list is read, so everything copied below is taken after
        // eliminarCorridasRejeitadas has worked on the response.
        objeto.getResponse().eliminarCorridasRejeitadas();

        CorridasDisponiveisTaxiObj corridasDisponiveisTaxiObj = CorridasDisponiveisTaxiObj.getInstance();

        {
            corridasDisponiveisTaxiObj.setCorridasPendentes(objeto.getResponse().getPendentes());
            corridasDisponiveisTaxiObj.setCorridasProgramadas(objeto.getResponse().getProgramadas());
            corridasDisponiveisTaxiObj.setCorridasJson(objeto.getResponse().getDisponiveis());
        }

        // addCorridaDisponivel returns id strings; those ids are reported through avistarCorrida
        // only when the list is non-empty and the taxi is free.
        ArrayList<String> corridasDisponiveis = corridasDisponiveisTaxiObj.addCorridaDisponivel(objeto.getResponse().getDisponiveis());

        if(corridasDisponiveis.size() > 0 && isTaxiLivre){
            avistarCorrida(ctx,corridasDisponiveis);
        }
        {
            corridasDisponiveisTaxiObj.addCorridaPendente(objeto.getResponse().getHash_pendentes());
            corridasDisponiveisTaxiObj.addCorridaProgramada(objeto.getResponse().getHash_programadas());
        }

        //TAXISTA COMPARAÇÃO DE NOVAS SOLICITAÇÕES [BEGIN]
        boolean houveSolicitacaoPendente = false;
        int[] pendentes_ids = objeto.getResponse().getPendentes_ids();

        PreferencesObj preferences = PreferencesObj.getInstance(ctx);
        // A null or empty id array hides the pending notification. Otherwise alertaPendente runs
        // for every id without stopping early, and any single true marks a new pending request.
        if(pendentes_ids != null  && pendentes_ids.length > 0) {

            for (int i = 0; i < pendentes_ids.length; i++) {
                if(corridasDisponiveisTaxiObj.alertaPendente(pendentes_ids[i])) {
                    houveSolicitacaoPendente = true;
                }
            }
        }else{
            MessageController.getInstance(ctx).hidePendentesNotification();
        }

        boolean houveSolicitacaoDisponivel = false;

        //TAXISTA COMPARAÇÃO DE NOVAS SOLICITAÇÕES [END]
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(ctx);
        // sem nada a alertar (corrida aceita ou taxi nao livre): para o loop de som
        if ((solicitacaoSetup != null && (solicitacaoSetup.isOrderAccepted() || !isTaxiLivre)) &&
                (!houveSolicitacaoPendente || !isTaxiLivre)) {
            // Reached when a SolicitacaoSetupObj exists and either the taxi is not free, or an
            // order is accepted with no new pending id. A free taxi with no accepted order takes
            // the else branch, and so does a free taxi with an accepted order and a new pending
            // id.
            ManagerUtil.eliminarLoopSom();
        } else {

            if (objeto.getResponse().getDisponiveis().length >= 1) {
                // With polls at 0, 2 and 4 seconds, the sound plays at 0, is skipped at 2 (2000 is
                // not over 3000) and plays again at 4.
                if (System.currentTimeMillis() - lastTimestamp > 3 * 1000) {
                    ManagerUtil.tocarSomDisponivel(ctx);
                    lastTimestamp = System.currentTimeMillis();
                    houveSolicitacaoDisponivel = true;
                }
            }

            // The pending alert also needs the alertaPendentes preference; when it fires, the
            // current ids are handed to trocaPendentes.
            if (houveSolicitacaoPendente && preferences.isAlertaPendentes()) {
                MessageController.getInstance(ctx).showPendentesNotification();
                ManagerUtil.playBipSolicitacaoPendente();
                corridasDisponiveisTaxiObj.trocaPendentes(pendentes_ids);
                houveSolicitacaoDisponivel = true;
            }

            // If neither sound nor pending alert fired on this poll, the ids still go to
            // trocaPendentes and any running sound loop is stopped.
            if (!houveSolicitacaoDisponivel) {
                corridasDisponiveisTaxiObj.trocaPendentes(pendentes_ids);
                ManagerUtil.eliminarLoopSom();
            }
        }
        return objeto;
    }

    private void avistarCorrida(Context context,  ArrayList<String> corridas) {
        TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(context);

        // One AvistarCorridaService request goes out per ride id, each with an empty callback, so
        // replies are ignored; the taxista id is loaded once before the loop.
        for (final String idCorrida : corridas){
            AvistarCorridaService requestAvistarCorrida = new AvistarCorridaService(context, new ICallback() {
                @Override
                public void callback(String msg, Serializable dados) {

                }
            });

            AvistarCorridaObj avistarCorrida = new AvistarCorridaObj();
            avistarCorrida.setId(idCorrida);
            avistarCorrida.setTaxista_id(taxiSetup.getTaxistaID());
            requestAvistarCorrida.enviar(avistarCorrida);
        }
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<String, Object>();

        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, TAXI_ID, objeto.getTaxista_id());

        return params;
    }

    public boolean enviar(DefaultObj dobj) {
        objeto = (CorridasDisponiveisObj) dobj;
        SolicitacaoSetupObj solicitacaoSetup = SolicitacaoSetupObj.carregar(ctx);
        solicitacaoSetup.clearHouveModificacao();
        return super.enviar();
    }
}
