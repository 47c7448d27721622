package br.com.solnevik.taxi.drivermachine;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.solnevik.taxi.drivermachine.obj.shared.RejeitarListSetupObj;

/**
 * The worker thread name is "GCM Service" unless another is passed in.
 */
public class GCMIntentService extends IntentService {
    
    // Identificador da notificação que será exibida com um alerta.
    public static final int NOTIFICATION_ID = 1;
    
    // Lista das solicitações rejeitadas.
    private RejeitarListSetupObj listaIdsRejeitados;
    
    
    /**
     * @param name Usada para nomear o worker thread.
     */
    public GCMIntentService(String name) {
        super(name);
    }
    
    public GCMIntentService() {
        super("GCM Service");
    }
    
    /**
     * Obter os IDs de remetente GCM a partir dos recursos da aplicação.
     *
     * @param context - Pode ser utilizado o contexto da aplicação.
     * @return Array com o ID de remetente configurado.
     */
    public String[] getSenderIds(Context context) {
        // Always a single-element array with the gcm_sender_id string resource.
        return new String[]{context.getResources().getString(R.string.gcm_sender_id)};
    }
    
    
    /**
     * Left empty, so intents queued to this service end without any effect.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    
    }
}
