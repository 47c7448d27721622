/*
 * Gives read access to the app's default preferences and one combined write for the two
 * floating-window options. The single instance keeps only the application context, so a screen
 * passed in as the context is not held after it closes. Every getter reads the preferences again
 * on each call, so a change made elsewhere, such as from a settings screen, is seen right away.
 */
package br.com.solnevik.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesObj {

    private static PreferencesObj instance = null;
    private Context context;

    private PreferencesObj() {

    }

    public static synchronized PreferencesObj getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesObj();
            // Only the context from the first call is used. Contexts passed in later calls are
            // ignored.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Writes the same value to both the alert key and the widget key. Afterwards,
     * isExibirFloatingAlert and isExibirFloatingWidget return the same result until one of the
     * keys is changed separately.
     */
    public void setFloatingWidgetPrefs(boolean prefsValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_floating_alert", prefsValue);
        editor.putBoolean("pref_floating_widget", prefsValue);
        editor.commit();
    }

    public boolean isLoudSound() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the option was never set. The repeated-sound and alternative-sound
        // options default to false, while popup messages, both floating options and pending alerts
        // default to true.
        return prefs.getBoolean("pref_max_volume", true);
    }

    public boolean isRepeatedSound() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_freq_sound", false);
    }

    public boolean isAlternativeSound() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_alternate_sound", false);
    }

    public boolean isPopupMessages() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_pop_message", true);
    }

    public boolean isExibirFloatingWidget() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_floating_widget", true);
    }

    public boolean isExibirFloatingAlert() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_floating_alert", true);
    }

    public boolean isAlertaPendentes() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_alerta_pendencias", true);
    }
}
