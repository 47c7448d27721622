/*
 * Main driver screen: a ListView shows one of three ride lists chosen by tab buttons, along with
 * an optional support-point line and an active-driver count. Available and pending rides come from
 * the CorridasDisponiveisTaxiObj singleton and are refreshed when notificationCallback receives
 * polling results. Scheduled rides are fetched on demand into a local array. Tapping any row
 * records its id in corridaEmAceite and starts acceptance through the inherited
 * aceitarCorrida(AceitarCorridaObj) path. onResume resets flags, redraws everything and forwards
 * to the ride screen when a ride is already accepted.
 */
package br.com.solnevik.taxi.drivermachine.taxista;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.ServicesControllerActivity;
import br.com.solnevik.taxi.drivermachine.obj.GCM.IPontoApoioReceiver;
import br.com.solnevik.taxi.drivermachine.obj.GCM.ISolicitacaoReceiver;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.solnevik.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.solnevik.taxi.drivermachine.servico.CorridasProgramadasService;
import br.com.solnevik.taxi.drivermachine.taxista.corridasadapter.CorridasAdapter;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Tela principal do taxista: as corridas disponíveis, pendentes e programadas, o status livre ou
 * ocupado e o aceite da corrida tocada.
 */
public class MainTaxistaActivity extends ServicesControllerActivity implements ISolicitacaoReceiver, IPontoApoioReceiver {

    /** Marcado quando outra tela reabre esta para retomar o contexto. */
    public static boolean recontextualizacao = false;

    /**
     * Boolean key inside the SHARED_PREFS file, written by setRedirectAutorizacao; onResume sets
     * it back to false.
     */
    private static final String PREF_REDIRECT_AUTORIZACAO = "MainTaxista_redirectAutorizacao";

    private ListView listCorridas;
    private TextView txtSemCorridas;
    private TextView txtPontoApoio;
    private TextView txtTaxistasAtivos;
    /**
     * The tab currently shown; it starts on available rides.
     */
    private TipoCorridaEnum tipoLista = TipoCorridaEnum.DISPONIVEIS;
    /**
     * Scheduled rides live only in this activity, not in the singleton. The array starts empty so
     * atualizarLista can read its length before the first fetch.
     */
    private CorridasProgramadasObj.CorridaProgramadaJson[] programadas = new CorridasProgramadasObj.CorridaProgramadaJson[0];
    /**
     * Id of the last tapped row. Both aceitarCorrida and getCorridaEventoSolicitacaoID read it, so
     * they refer to the same ride.
     */
    private String corridaEmAceite;
    private CorridasProgramadasService programadasService;

    /**
     * Guarda se, ao voltar da corrida, o taxista deve ir para a autorização da finalização.
     */
    public static void setRedirectAutorizacao(Context ctx, boolean redirect) {
        // commit writes synchronously before returning.
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_REDIRECT_AUTORIZACAO, redirect).commit();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_taxista);
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        listCorridas = findViewById(R.id.listCorridas);
        txtSemCorridas = findViewById(R.id.txtSemCorridas);
        txtPontoApoio = findViewById(R.id.txtPontoApoio);
        txtTaxistasAtivos = findViewById(R.id.txtTaxistasAtivos);

        // Rows can hold any of the three ride types, depending on the tab; anything that is not an
        // available or pending ride is treated as scheduled.
        listCorridas.setOnItemClickListener((parent, view, position, id) -> {
            Object corrida = parent.getItemAtPosition(position);
            if (corrida instanceof CorridasDisponiveisObj.CorridaJson) {
                corridaEmAceite = ((CorridasDisponiveisObj.CorridaJson) corrida).getId();
            } else if (corrida instanceof CorridasPendentesObj.CorridaPendenteJson) {
                corridaEmAceite = ((CorridasPendentesObj.CorridaPendenteJson) corrida).getId();
            } else {
                corridaEmAceite = ((CorridasProgramadasObj.CorridaProgramadaJson) corrida).getId();
            }
            // Starts acceptance with state 0, which becomes estadoAceite on the request.
            aceitarCorrida(0);
        });

        configurarAba(R.id.btnDisponiveis, TipoCorridaEnum.DISPONIVEIS);
        configurarAba(R.id.btnPendentes, TipoCorridaEnum.PENDENTES);
        configurarAba(R.id.btnProgramadas, TipoCorridaEnum.PROGRAMADAS);
    }

    private void configurarAba(int id, final TipoCorridaEnum tipo) {
        Button aba = findViewById(id);
        aba.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        // The scheduled tab fires a fetch but still redraws at once with the previous array; the
        // new list appears when the reply arrives.
        aba.setOnClickListener(v -> {
            tipoLista = tipo;
            if (tipo == TipoCorridaEnum.PROGRAMADAS) {
                buscarProgramadas();
            }
            atualizarLista();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // After logout nothing is registered or redrawn.
        if (loggedOut) {
            return;
        }
        mc.addClientReceiver(this);
        // Both the reopen flag and the redirect preference are reset on every resume of this
        // screen.
        recontextualizacao = false;
        setRedirectAutorizacao(this, false);

        atualizarTaxistasAtivos();
        // Uses the cached shared object, so the support point shown is whatever was last set in
        // memory, not reread from storage.
        processarPontoApoio(UltimaPosicaoSetupObj.carregar(this));
        atualizarLista();

        // Uma corrida já aceita (por exemplo, depois de reabrir o app) volta para a tela da corrida.
        if (solObj.isOrderAccepted()) {
            acompanharSolicitacao();
        }
    }

    private void buscarProgramadas() {
        // The reply is handled in a runnable posted to handler. Only a successful reply with a
        // non-null list replaces programadas, so errors keep the last list on screen.
        programadasService = new CorridasProgramadasService(this, (msgErro, resposta) -> handler.post(() -> {
            if (resposta != null && ((CorridasProgramadasObj) resposta).isSuccess()
                    && ((CorridasProgramadasObj) resposta).getResponse() != null) {
                programadas = ((CorridasProgramadasObj) resposta).getResponse();
                atualizarLista();
            }
        }));
        CorridasProgramadasObj obj = new CorridasProgramadasObj();
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        obj.setTaxista_id(taxiObj.getTaxistaID());
        programadasService.enviar(obj);
    }

    /**
     * Mostra a lista da aba escolhida; as disponíveis e pendentes vêm da última consulta do polling.
     */
    private void atualizarLista() {
        // The singleton setters never store null, so reading length is safe for the first two
        // tabs.
        CorridasDisponiveisTaxiObj corridas = CorridasDisponiveisTaxiObj.getInstance();
        Serializable lista;
        int quantidade;
        if (tipoLista == TipoCorridaEnum.DISPONIVEIS) {
            lista = corridas.getCorridasJson();
            quantidade = corridas.getCorridasJson().length;
        } else if (tipoLista == TipoCorridaEnum.PENDENTES) {
            lista = corridas.getCorridasPendentes();
            quantidade = corridas.getCorridasPendentes().length;
        } else {
            lista = programadas;
            quantidade = programadas.length;
        }
        // A new adapter is built on every redraw. The empty-list text shows exactly when the
        // chosen list has zero rides.
        listCorridas.setAdapter(CorridasAdapter.createAdapter(this, lista));
        txtSemCorridas.setVisibility(quantidade == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void aceitarCorrida(int pressionado) {
        AceitarCorridaObj obj = new AceitarCorridaObj();
        obj.setId(corridaEmAceite);
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setUser_id(configObj.getToken());
        obj.setVersao(ManagerUtil.getAppVersion(this));
        obj.setEstadoAceite(pressionado);
        aceitarCorrida(obj);
    }

    @Override
    protected String getCorridaEventoSolicitacaoID() {
        return corridaEmAceite;
    }

    @Override
    protected void atualizarTaxistasAtivos() {
        Integer ativos = taxiObj.getTaxistasAtivos();
        // An unknown count leaves the text empty rather than hiding the view.
        txtTaxistasAtivos.setText(ativos == null ? "" : getString(R.string.taxistasAtivos, ativos));
    }

    @Override
    protected void processarPontoApoio(UltimaPosicaoSetupObj posicao) {
        // An empty support point hides the line. Example: point Centro with queue position 3 and a
        // penalty text shows the formatted point line, then the penalty on a second line.
        if (Util.ehVazio(posicao.getPontoApoio())) {
            txtPontoApoio.setVisibility(View.GONE);
            return;
        }
        String texto = getString(R.string.pontoApoio, posicao.getPontoApoio(), Util.getSafeString(posicao.getPosicaoFilaPA()));
        if (!Util.ehVazio(posicao.getTextoPunicao())) {
            texto += "\n" + posicao.getTextoPunicao();
        }
        txtPontoApoio.setText(texto);
        txtPontoApoio.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean notificationCallback(final Object notification) {
        // The work is posted to handler and true is returned right away, before the list or the
        // support line is updated.
        handler.post(() -> {
            if (notification instanceof CorridasDisponiveisObj || notification instanceof CorridasPendentesObj) {
                // A pending-rides notification with a response first replaces the singleton's
                // pending array. Available-ride notifications just redraw from what the singleton
                // already holds.
                if (notification instanceof CorridasPendentesObj && ((CorridasPendentesObj) notification).getResponse() != null) {
                    CorridasDisponiveisTaxiObj.getInstance().setCorridasPendentes(((CorridasPendentesObj) notification).getResponse().getPendentes());
                }
                atualizarLista();
            } else if (notification instanceof TaxiPosicaoObj) {
                TaxiPosicaoObj.TaxiPosicaoJson resposta = ((TaxiPosicaoObj) notification).getResponse();
                // Hands the three response fields to the three-argument processarPontoApoio
                // overload instead of reading UltimaPosicaoSetupObj.
                processarPontoApoio(resposta.getPa(), resposta.getPf(), resposta.getAvt());
            }
        });
        return true;
    }
}
