/*
 * Records, in memory only, the IDs of requests or offers and of request events that the driver
 * rejected. The records are lost when the process ends. Rejecting a request also stops a looping
 * sound and, on the first rejection of that ID only, reports it to the server through
 * RejeitarCorridaService. Rejecting an event is only recorded locally.
 */
package br.com.solnevik.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.json.RejeitarCorridaObj;
import br.com.solnevik.taxi.drivermachine.servico.RejeitarCorridaService;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;

import java.io.Serializable;
import java.util.HashSet;

public class RejeitarListSetupObj {

    private HashSet<String> listaSolicitacaoID; // Solicitacoes ou Ofertas
    private HashSet<String> listaEventoSolicitacaoID; // Evento Solicitacoes

    private static RejeitarListSetupObj instance = null;


    private RejeitarListSetupObj() {
    }

    public static synchronized RejeitarListSetupObj getInstance() {
        if (instance == null) {
            instance = new RejeitarListSetupObj();
            instance.listaSolicitacaoID = new HashSet<>();
            instance.listaEventoSolicitacaoID = new HashSet<>();
        }
        return instance;
    }

    public void addSolicitacaoID(Context context, String id) {
        // The sound is stopped on every call, including repeated calls for an ID that was already
        // rejected.
        ManagerUtil.eliminarLoopSom();

        // HashSet.add returns false for an ID already present, so each ID is sent to the server
        // once per process.
        boolean added = listaSolicitacaoID.add(id);
        if (added) {
            registrarRejeicao(context, id);
        }
    }

    public boolean isSolicitacaoIDRejected(String id) {
        return listaSolicitacaoID.contains(id);
    }


    /**
     * The context parameter is not used. Unlike addSolicitacaoID, nothing is sent to the server
     * here.
     */
    public void addEventoSolicitacaoID(Context context, String id) {
        listaEventoSolicitacaoID.add(id);
    }

    public boolean isEventoSolicitacaoIDRejected(String id) {
        return listaEventoSolicitacaoID.contains(id);
    }


    private void registrarRejeicao(Context context, String ofertaID) {

        // The callback is empty, so the server's response is neither checked nor retried.
        ICallback callback = new ICallback() {
            @Override
            public void callback(String response, Serializable serializable) {
            }
        };

        RejeitarCorridaService service = new RejeitarCorridaService(context, callback);

        // The rejection is sent with the driver ID from the stored taxi setup, so that setup must
        // be loaded before this runs.
        TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(context);

        RejeitarCorridaObj obj = new RejeitarCorridaObj();
        obj.setId(ofertaID);
        obj.setTaxista_id(taxiSetupObj.getTaxistaID());

        service.enviar(obj);
    }

}
