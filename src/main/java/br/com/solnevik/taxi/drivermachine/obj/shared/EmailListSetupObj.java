/*
 * Keeps a list of login email addresses in a private preferences file. Each entry is stored under
 * an indexed key, next to a separate "_size" key that bounds how many entries loadArray reads.
 */
package br.com.solnevik.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.solnevik.taxi.drivermachine.util.Util;

public class EmailListSetupObj {

    private SharedPreferences prefs;
    private static String arrayName = "TXMCloud_Email_Login";

    public EmailListSetupObj(Context context) {
        prefs = context.getSharedPreferences("TXMCloud_Email_List", Context.MODE_PRIVATE);
    }

    public void saveArray(String[] array) {
        SharedPreferences.Editor edit = prefs.edit();
        // Saving a shorter array leaves the old higher-index keys in place, but loadArray ignores
        // them because it stops at the stored size.
        edit.putInt(arrayName+"_size", array.length);
        for (int i = 0; i < array.length; i++) {
            edit.putString(arrayName+"_"+i, array[i]);
        }
        // Commit value
        edit.commit();
    }

    public String[] loadArray() {
        // With nothing saved yet, the size is 0 and an empty array is returned.
        int size = prefs.getInt(arrayName+"_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++) {
            array[i] = prefs.getString(arrayName+"_" + i, null);
        }
        return array;
    }

    /**
     * Loads the stored list, combines it with the new address through Util.addend, then rewrites
     * every entry and the size.
     */
    public void addEmail(String email) {
        String[] array = loadArray();
        array = Util.addend(array, email);
        saveArray(array);
    }

}
