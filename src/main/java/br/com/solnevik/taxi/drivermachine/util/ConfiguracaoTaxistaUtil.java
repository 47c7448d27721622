package br.com.solnevik.taxi.drivermachine.util;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.ConfiguracaoTaxistaService;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

/**
 * Busca a configuração no servidor (GET configuracao) e a guarda em ConfiguracaoTaxistaSetupObj.
 */
public class ConfiguracaoTaxistaUtil {

    /** Kept while the reply is on its way: the HTTP client holds the reply handler only weakly. */
    private static ConfiguracaoTaxistaService service;

    /**
     * O callback recebe null e a configuração no sucesso, ou a mensagem de erro na falha.
     *
     * @param exibirProgresso mostra o diálogo de progresso durante a busca
     */
    public static void forceUpdate(final Context ctx, boolean exibirProgresso, final ICallback cb) {
        // On success the configuration is saved before the callback runs, so the callback already
        // reads the new values. The callback gets null and the reply. On failure it gets the
        // server message, or the no-internet text when the message is blank.
        service = new ConfiguracaoTaxistaService(ctx, (message, obj) -> {
            ConfiguracaoObj resposta = (ConfiguracaoObj) obj;
            if (resposta != null && resposta.isSuccess() && resposta.getResponse() != null) {
                ConfiguracaoTaxistaSetupObj setup = ConfiguracaoTaxistaSetupObj.carregar(ctx);
                setup.atualizar(resposta.getResponse());
                setup.salvar(ctx);
                if (cb != null) cb.callback(null, resposta);
            } else if (cb != null) {
                cb.callback(Util.ehVazio(message) ? ctx.getString(R.string.internetNOK) : message, resposta);
            }
        });
        service.setShowProgress(exibirProgresso);
        // Errors are not shown by the service; they reach only the callback.
        service.setShowErrorMessage(false);

        ConfiguracaoObj obj = new ConfiguracaoObj();
        TaxiSetupObj taxi = TaxiSetupObj.carregar(ctx);
        // Logged out, the request goes without taxista_id.
        if (taxi.getLogado()) {
            obj.setTaxista_id(taxi.getTaxistaID());
        }
        service.enviar(obj);
    }

    public static void getConfiguracoesBandeira(Context ctx) {
        // With no callback, only the success path has an effect: the configuration is saved.
        forceUpdate(ctx, false, null);
    }
}
