/*
 * Stores a string set in SharedPreferences as JSON produced by Gson, together with the name of the
 * set's concrete class under key + "#type", and rebuilds the same set class when reading. For
 * example, a HashSet {"a","b"} under "ids" writes "ids#type" = "java.util.HashSet" and "ids" = a
 * JSON array of the two strings.
 */
package br.com.solnevik.taxi.drivermachine.obj.shared;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Set;

public class SharedPreferencesSet {
    private static final String SEPARADOR = "#";

    public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key, Set<String> ss){
        if(editor==null) return null;
        // A null or empty set, or a missing key, writes nothing, so any earlier value under that
        // key stays in place.
        if(ss==null || ss.size()==0 || key==null || "".equals(key)){
            return editor;
        }

        String stringArr = new Gson().toJson(ss);

        editor.putString(key+SEPARADOR+"type", ss.getClass().getCanonicalName()); //Salva o tipo da collection
        editor.putString(key, stringArr);
        return editor;
    }

    public static SharedPreferences.Editor removeStringSet(SharedPreferences.Editor editor, String key){
        if(editor==null) return null;
        if(key==null || "".equals(key)){
            return editor;
        }

        editor.remove(key);
        editor.remove(key+SEPARADOR+"type");
        return editor;
    }

    @SuppressWarnings("unchecked")
    public static Set<String> getStringSet(SharedPreferences sp, String key, Set<String> def){
        if(sp==null) return null;
        if(key==null || "".equals(key)){
            return def;
        }

        String typeName = sp.getString(key+SEPARADOR+"type", null);
        // When no type was saved, the data is read back as a TreeSet, which keeps the strings in
        // sorted order.
        if(typeName==null) {
            typeName = "java.util.TreeSet";
        }
        Class<Set<String>> collectionType;
        try {
            collectionType = (Class<Set<String>>) Class.forName(typeName);
        } catch (ClassNotFoundException ex) {
            return def;
        }
        String stringArr = sp.getString(key, null);
        if (stringArr==null) return def;
        return new Gson().fromJson(stringArr, collectionType);
    }

}
