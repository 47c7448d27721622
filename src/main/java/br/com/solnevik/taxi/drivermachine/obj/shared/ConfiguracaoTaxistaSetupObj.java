/*
 * Keeps one process-wide copy of the driver configuration, loaded from SHARED_PREFS on the first
 * carregar call and returned unchanged afterwards. The flow is carregar, then atualizar with the
 * server's ConfiguracaoJson to change the fields in memory, then salvar to write them back under
 * the same ConfiguracaoTaxista_ keys. atualizar alone persists nothing. The blocked areas go
 * through Gson as a JSON array string, while the other fields are stored as plain booleans and
 * strings.
 */
package br.com.solnevik.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.solnevik.taxi.drivermachine.obj.json.ConfiguracaoObj;

import com.google.gson.Gson;

/**
 * Configuração recebida do servidor, guardada campo a campo em SHARED_PREFS.
 */
public class ConfiguracaoTaxistaSetupObj {
    /**
     * A lazy singleton: only the Context passed on the first carregar call is used to read
     * preferences, and later contexts are ignored.
     */
    private static ConfiguracaoTaxistaSetupObj instance = null;

    private boolean confirma_mudanca_status_taxi;
    private boolean exibe_botao_panico;
    private ConfiguracaoObj.AreaTaxista[] areas_bloqueio;
    private String siglaMoeda;
    private String urlSobre;
    private String nomeCidadeBandeira;
    private boolean gravarLogErroApp;
    private boolean verificarRoot;

    private ConfiguracaoTaxistaSetupObj() {
    }

    /**
     * synchronized so that two threads making the first call together do not both build an
     * instance. atualizar and the getters are not synchronized.
     */
    public static synchronized ConfiguracaoTaxistaSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new ConfiguracaoTaxistaSetupObj();
            SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.confirma_mudanca_status_taxi = sp.getBoolean("ConfiguracaoTaxista_confirmaMudancaStatus", false);
            instance.exibe_botao_panico = sp.getBoolean("ConfiguracaoTaxista_exibeBotaoPanico", false);
            // With no saved key, getString returns null and Gson's fromJson returns null for null
            // input. areas_bloqueio therefore stays null until a configuration with areas is
            // saved, so callers must check it.
            instance.areas_bloqueio = new Gson().fromJson(sp.getString("ConfiguracaoTaxista_areasBloqueio", null), ConfiguracaoObj.AreaTaxista[].class);
            // When a key was never written, as on a first install, strings default to "" and
            // booleans to false.
            instance.siglaMoeda = sp.getString("ConfiguracaoTaxista_siglaMoeda", "");
            instance.urlSobre = sp.getString("ConfiguracaoTaxista_urlSobre", "");
            instance.nomeCidadeBandeira = sp.getString("ConfiguracaoTaxista_nomeCidadeBandeira", "");
            instance.gravarLogErroApp = sp.getBoolean("ConfiguracaoTaxista_gravarLogErroApp", false);
            instance.verificarRoot = sp.getBoolean("ConfiguracaoTaxista_verificarRoot", false);
        }
        return instance;
    }

    /**
     * Copia a configuração recebida do servidor.
     */
    public void atualizar(ConfiguracaoObj.ConfiguracaoJson config) {
        // config is not checked for null, so passing null throws NullPointerException on this
        // first read, before any field changes.
        confirma_mudanca_status_taxi = config.isConfirma_mudanca_status_taxi();
        exibe_botao_panico = config.getExibe_botao_panico();
        // The array is kept by reference, not copied, so later edits to the server object show up
        // here.
        areas_bloqueio = config.getAreas_bloqueio();
        siglaMoeda = config.getSiglaMoeda();
        urlSobre = config.getUrlSobre();
        nomeCidadeBandeira = config.getNomeCidadeBandeira();
        gravarLogErroApp = config.getGravarLogErroApp();
        verificarRoot = config.getVerificarRoot();
    }

    public void salvar(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        edit.putBoolean("ConfiguracaoTaxista_confirmaMudancaStatus", confirma_mudanca_status_taxi);
        edit.putBoolean("ConfiguracaoTaxista_exibeBotaoPanico", exibe_botao_panico);
        // Gson writes a null array as the text "null", which carregar parses back to null, so a
        // missing list survives a save and reload.
        edit.putString("ConfiguracaoTaxista_areasBloqueio", new Gson().toJson(areas_bloqueio));
        edit.putString("ConfiguracaoTaxista_siglaMoeda", siglaMoeda);
        edit.putString("ConfiguracaoTaxista_urlSobre", urlSobre);
        edit.putString("ConfiguracaoTaxista_nomeCidadeBandeira", nomeCidadeBandeira);
        edit.putBoolean("ConfiguracaoTaxista_gravarLogErroApp", gravarLogErroApp);
        edit.putBoolean("ConfiguracaoTaxista_verificarRoot", verificarRoot);
        // commit writes synchronously and returns whether it succeeded, but that result is ignored
        // here.
        edit.commit();
    }

    public boolean isConfirma_mudanca_status_taxi() {
        return confirma_mudanca_status_taxi;
    }

    public boolean getExibe_botao_panico() {
        return exibe_botao_panico;
    }

    public ConfiguracaoObj.AreaTaxista[] getAreas_bloqueio() {
        return areas_bloqueio;
    }

    public String getSiglaMoeda() {
        return siglaMoeda;
    }

    public String getUrlSobre() {
        return urlSobre;
    }

    public String getNomeCidadeBandeira() {
        return nomeCidadeBandeira;
    }

    public boolean getGravarLogErroApp() {
        return gravarLogErroApp;
    }

    public boolean getVerificarRoot() {
        return verificarRoot;
    }
}
