/*
 * Returns a random UUID for this installation. It is created on first use, stored in private
 * shared preferences and cached in a static field. The method is synchronized, so concurrent first
 * calls cannot create two different ids.
 */
package br.com.solnevik.taxi.drivermachine.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Identificador aleatório desta instalação, criado uma vez e guardado.
 */
public class InstallationUUID {
    private static String id = null;

    public static synchronized String id(Context context) {
        if (id == null) {
            SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            id = sp.getString("Installation_uuid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                sp.edit().putString("Installation_uuid", id).commit();
            }
        }
        return id;
    }
}
