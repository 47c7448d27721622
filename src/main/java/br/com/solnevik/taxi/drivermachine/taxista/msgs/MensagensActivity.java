/*
 * Shows one chat conversation and keeps it in step with the server. The conversation id comes from
 * a Conversa passed in the intent, or, lacking one, from a server lookup for the driver's current
 * ride. Once the id is known, the newest messages are fetched. Every service reply and every
 * matching push is posted to the handler and merged by adicionar into one list. That list is
 * deduplicated by sq, sorted and rendered into the adapter. Its first and last entries set the
 * bounds for fetching newer and older messages, and a successful send clears the input and fetches
 * again.
 */
package br.com.solnevik.taxi.drivermachine.taxista.msgs;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.solnevik.taxi.drivermachine.BaseFragmentActivity;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.GCM.IChatReceiver;
import br.com.solnevik.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.solnevik.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.TipoMensagemEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.Conversa;
import br.com.solnevik.taxi.drivermachine.obj.json.ConversaSolicitacaoObj;
import br.com.solnevik.taxi.drivermachine.obj.json.ListaAnterioresObj;
import br.com.solnevik.taxi.drivermachine.obj.json.ListaMensagensObj;
import br.com.solnevik.taxi.drivermachine.obj.json.MensagemJson;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.mensageria.ConversaSolicitacaoService;
import br.com.solnevik.taxi.drivermachine.servico.mensageria.EnviaMensagemService;
import br.com.solnevik.taxi.drivermachine.servico.mensageria.ListaAnterioresService;
import br.com.solnevik.taxi.drivermachine.servico.mensageria.ListaMensagensService;
import br.com.solnevik.taxi.drivermachine.util.ManagerUtil;
import br.com.solnevik.taxi.drivermachine.util.Util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Chat de uma conversa: com a central, a conversa recebida; com o passageiro, a conversa da
 * corrida atual. Mostra as mensagens, busca as anteriores, envia e recebe as que chegam por push.
 */
public class MensagensActivity extends BaseFragmentActivity implements IChatReceiver {

    /**
     * Null until the intent supplies an id or the ride lookup answers. While it is null, enviar
     * does nothing and no push can match.
     */
    private String conversaId;
    /**
     * Kept sorted by adicionar. Element 0 supplies the bound for newer messages and the last
     * element the bound for older ones.
     */
    private final ArrayList<MensagemJson> mensagens = new ArrayList<>();
    /**
     * Holds only the rendered rows and is rebuilt from mensagens after every merge.
     */
    private ArrayAdapter<String> adapter;
    private EditText edtMensagem;
    private ConversaSolicitacaoService conversaService;
    private ListaMensagensService mensagensService;
    private ListaAnterioresService anterioresService;
    private EnviaMensagemService enviaService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensagens);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.mensagens);
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
        Button btnBackHeader = findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(v -> finish());

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.listMensagens)).setAdapter(adapter);
        edtMensagem = findViewById(R.id.edtMensagem);
        findViewById(R.id.btnEnviar).setOnClickListener(v -> enviar());
        findViewById(R.id.btnAnteriores).setOnClickListener(v -> buscarAnteriores());

        ManagerUtil.cancelMessageNotification(this);
        // The services must exist before the fetch below runs, because both branches call them at
        // once.
        criarServicos();

        Conversa conversa = (Conversa) getIntent().getSerializableExtra("br.com.solnevik.drivermachine");
        // A missing conversation or a blank id falls through to the ride lookup. Its reply sets
        // conversaId and then fetches the messages.
        if (conversa != null && !Util.ehVazio(conversa.getId())) {
            conversaId = conversa.getId();
            buscarMensagens();
        } else {
            buscarConversaDaCorrida();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loggedOut) return;
        // Registered only between onResume and onPause, so push callbacks reach this screen only
        // while it is in the foreground.
        mc.addClientReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mc.removeClientReceiver(this);
    }

    private void criarServicos() {
        // Each reply is posted to the handler before it touches fields or views. A failed or empty
        // lookup leaves conversaId null, so nothing is fetched and sending stays a no-op.
        conversaService = new ConversaSolicitacaoService(this, (msgErro, resposta) -> handler.post(() -> {
            ConversaSolicitacaoObj conversa = (ConversaSolicitacaoObj) resposta;
            if (conversa != null && conversa.isSuccess() && conversa.getResponse() != null) {
                conversaId = conversa.getResponse().getId();
                buscarMensagens();
            }
        }));
        // Newer and older pages both go through adicionar, which drops any overlap with messages
        // already shown.
        mensagensService = new ListaMensagensService(this, (msgErro, resposta) -> handler.post(() -> {
            ListaMensagensObj lista = (ListaMensagensObj) resposta;
            if (lista != null && lista.isSuccess()) adicionar(lista.getResponse());
        }));
        anterioresService = new ListaAnterioresService(this, (msgErro, resposta) -> handler.post(() -> {
            ListaAnterioresObj lista = (ListaAnterioresObj) resposta;
            if (lista != null && lista.isSuccess()) adicionar(lista.getResponse());
        }));
        // On success the input is cleared and the list is refreshed from the server instead of
        // adding the text locally.
        enviaService = new EnviaMensagemService(this, (msgErro, resposta) -> handler.post(() -> {
            if (resposta != null && ((ListaMensagensObj) resposta).isSuccess()) {
                edtMensagem.setText("");
                buscarMensagens();
            }
        }));
    }

    /**
     * Conversa com o passageiro da corrida atual.
     */
    private void buscarConversaDaCorrida() {
        ConversaSolicitacaoObj obj = new ConversaSolicitacaoObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        // Uses the ride id saved in SolicitacaoSetupObj for the lookup.
        obj.setSolicitacao_id(SolicitacaoSetupObj.carregar(this).getSolicitacaoID());
        conversaService.enviar(obj);
    }

    /**
     * Mensagens depois da última que a tela tem.
     */
    private void buscarMensagens() {
        ListaMensagensObj obj = new ListaMensagensObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setConversa_id(conversaId);
        // With nothing shown yet, ultima is sent as null. Otherwise it is the sq of element 0, the
        // first entry after sorting.
        obj.setUltima(mensagens.isEmpty() ? null : mensagens.get(0).sq);
        mensagensService.enviar(obj);
    }

    /**
     * Mensagens antes da primeira que a tela tem.
     */
    private void buscarAnteriores() {
        // With no messages there is no lower bound to send, so the button does nothing.
        if (mensagens.isEmpty()) return;
        ListaAnterioresObj obj = new ListaAnterioresObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setConversa_id(conversaId);
        obj.setPrimeira(mensagens.get(mensagens.size() - 1).sq);
        anterioresService.enviar(obj);
    }

    private void enviar() {
        final String texto = edtMensagem.getText().toString().trim();
        // The text is trimmed first, so whitespace-only input is never sent. A send made before
        // conversaId is known is dropped, and the text stays in the field.
        if (Util.ehVazio(texto) || conversaId == null) return;
        ListaMensagensObj obj = new ListaMensagensObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setConversa_id(conversaId);
        obj.setTexto(texto);
        enviaService.enviar(obj);
    }

    /**
     * Junta as mensagens novas às da tela, sem repetir, da mais nova para a mais antiga.
     */
    private void adicionar(MensagemJson[] novas) {
        if (novas == null) return;
        for (MensagemJson nova : novas) {
            boolean repetida = false;
            // Compares sq with equals against every message shown, so a message from a page
            // overlap or a push is kept only once, and the first copy wins.
            for (MensagemJson m : mensagens) {
                if (m.sq.equals(nova.sq)) repetida = true;
            }
            if (!repetida) mensagens.add(nova);
        }
        // Uses MensagemJson's natural ordering. The fetch bounds depend on element 0 and the last
        // element after each sort.
        Collections.sort(mensagens);
        adapter.clear();
        for (MensagemJson m : mensagens) {
            // Each row is a label, ": ", tx, then getDataStr on a second line. The label is the eu
            // string when m.eu is true; otherwise it is au plus the TipoMensagemEnum text for tu,
            // with nulls shown as empty.
            adapter.add((m.eu ? getString(R.string.eu) : Util.getSafeString(m.au) + " " + Util.getSafeString(TipoMensagemEnum.getStringFromID(m.tu)))
                    + ": " + m.tx + "\n" + m.getDataStr());
        }
    }

    @Override
    public boolean notificationCallback(Object mensagem) {
        if (mensagem instanceof PushPayloadObj) {
            final PushPayloadObj push = (PushPayloadObj) mensagem;
            // The push must pass isNovaMensagemConversaPush and carry this screen's conversation
            // id. equals is called on the push id, so a null conversaId never matches.
            if (PushObjFactory.isNovaMensagemConversaPush(push) && push.getConversaId() != null && push.getConversaId().equals(conversaId)) {
                // Posted to the handler like the service replies, so the list and adapter are
                // changed only there.
                handler.post(() -> adicionar(new MensagemJson[]{push.getMensagemWAJson()}));
                return true;
            }
        }
        return false;
    }
}
