/*
 * Holds an FCM token and its version number, loaded once per process from the "SHARED_PREFS" file.
 * That file is also used by MessageVoiceSetupObj. Changes made through the setters stay in memory
 * until salvar writes both values back.
 */
package br.com.solnevik.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmConfigObj{
    private static FcmConfigObj instance = null;

    private String token;
    private int version;

    public void salvar(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString("Configuracao_token",token);
        edit.putInt("Configuracao_version",getVersion());
        // commit writes synchronously, so the values are on disk before salvar returns.
        edit.commit();
    }

    public static synchronized FcmConfigObj carregar(Context context) {
        // Only the first call reads the preferences. Later calls return the cached instance, even
        // if the stored values have been changed by other code. Missing keys default to an empty
        // token and version 0.
        if (instance == null) {
            instance = new FcmConfigObj();

            SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.setToken(sharedPref.getString("Configuracao_token", ""));
            instance.setVersion(sharedPref.getInt("Configuracao_version", 0));
        }
        return instance;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
