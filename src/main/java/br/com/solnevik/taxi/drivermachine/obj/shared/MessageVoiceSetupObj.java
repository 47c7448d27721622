/*
 * Stores a single on/off flag under "MessageVoiceSetupObj_ativo" in the shared "SHARED_PREFS"
 * file. The flag is read once into a process-wide instance. setAtivo only changes memory until
 * salvar commits it.
 */
package br.com.solnevik.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class MessageVoiceSetupObj {

    private Boolean ativo;

    private static MessageVoiceSetupObj instance = null;


    private MessageVoiceSetupObj() {
    }


    public void salvar(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();

        // putBoolean unboxes ativo, so it must not be null when salvar runs.
        edit.putBoolean("MessageVoiceSetupObj_ativo", ativo);
        edit.commit();
    }

    public static synchronized MessageVoiceSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new MessageVoiceSetupObj();

            SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            // When nothing has been saved yet, the flag defaults to false.
            instance.ativo = sharedPref.getBoolean("MessageVoiceSetupObj_ativo", false);
        }

        return instance;
    }

    public Boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }


}
