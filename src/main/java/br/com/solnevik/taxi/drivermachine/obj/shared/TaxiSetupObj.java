/*
 * Keeps the driver's session as one process-wide object loaded from SHARED_PREFS on the first
 * carregar call: login state, vehicle confirmation, identifiers, status, vehicle model and plate,
 * and the blocked area. Setters change memory only, and salvar writes every stored field under
 * Taxi_ keys in one commit. taxistasAtivos is never read by carregar or written by salvar.
 * doLogout clears the two session flags and saves at once.
 */
package br.com.solnevik.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.ConfiguracaoObj;

import com.google.gson.Gson;

/**
 * Sessão do taxista, guardada campo a campo em SHARED_PREFS.
 */
public class TaxiSetupObj {
    private static TaxiSetupObj instance = null;

    private boolean logado;
    private boolean veiculoConfirmado;
    private String login;
    private String taxistaID;
    /**
     * Starts as LIVRE, so a new instance already has a usable status before loading.
     */
    private StatusTaxiEnum status = StatusTaxiEnum.LIVRE;
    private String modelo;
    private String placa;
    private ConfiguracaoObj.AreaTaxista areaBloqueio;
    private Integer taxistasAtivos;

    private TaxiSetupObj() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance. Later calls ignore the
     * Context.
     */
    public static synchronized TaxiSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new TaxiSetupObj();
            SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.logado = sp.getBoolean("Taxi_logado", false);
            instance.veiculoConfirmado = sp.getBoolean("Taxi_veiculoConfirmado", false);
            instance.login = sp.getString("Taxi_login", "");
            instance.taxistaID = sp.getString("Taxi_taxistaID", "");
            // The status is stored as the enum's data string and mapped back by getEnumData. If
            // that mapping gives null, setStatus keeps LIVRE.
            instance.setStatus(StatusTaxiEnum.getEnumData(sp.getString("Taxi_status", StatusTaxiEnum.LIVRE.getData())));
            instance.modelo = sp.getString("Taxi_modelo", "");
            instance.placa = sp.getString("Taxi_placa", "");
            // With no saved area, getString gives null and Gson turns that into null, which
            // getTaxistaNaAreaBloqueio reports as outside any blocked area.
            instance.areaBloqueio = new Gson().fromJson(sp.getString("Taxi_areaBloqueio", null), ConfiguracaoObj.AreaTaxista.class);
        }
        return instance;
    }

    public void salvar(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        edit.putBoolean("Taxi_logado", logado);
        edit.putBoolean("Taxi_veiculoConfirmado", veiculoConfirmado);
        edit.putString("Taxi_login", login);
        edit.putString("Taxi_taxistaID", taxistaID);
        // status cannot be null here, because the field starts at LIVRE and setStatus ignores
        // null.
        edit.putString("Taxi_status", status.getData());
        edit.putString("Taxi_modelo", modelo);
        edit.putString("Taxi_placa", placa);
        // A null area is written as the text "null", which carregar parses back to null.
        edit.putString("Taxi_areaBloqueio", new Gson().toJson(areaBloqueio));
        edit.commit();
    }

    /**
     * Encerra a sessão. Login e id ficam, pois o registro de logout ainda os envia.
     */
    public void doLogout(Context context) {
        // Only the two flags change before saving. Status, model, plate and blocked area also stay
        // as they are.
        logado = false;
        veiculoConfirmado = false;
        salvar(context);
    }

    public boolean getLogado() {
        return logado;
    }

    public void setLogado(boolean logado) {
        this.logado = logado;
    }

    public boolean getVeiculoConfirmado() {
        return veiculoConfirmado;
    }

    public void setVeiculoConfirmado(boolean veiculoConfirmado) {
        this.veiculoConfirmado = veiculoConfirmado;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getTaxistaID() {
        return taxistaID;
    }

    public void setTaxistaID(String taxistaID) {
        this.taxistaID = taxistaID;
    }

    public StatusTaxiEnum getStatus() {
        return status;
    }

    /**
     * Um status desconhecido (null) mantém o atual.
     */
    public void setStatus(StatusTaxiEnum status) {
        // Ignoring null keeps status non-null, which salvar depends on when it calls getData().
        if (status != null) {
            this.status = status;
        }
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public boolean getTaxistaNaAreaBloqueio() {
        // true only means an area object is set. Nothing here checks the driver's position against
        // it.
        return areaBloqueio != null;
    }

    public ConfiguracaoObj.AreaTaxista getAreaBloqueio() {
        return areaBloqueio;
    }

    public void setAreaBloqueio(ConfiguracaoObj.AreaTaxista areaBloqueio) {
        this.areaBloqueio = areaBloqueio;
    }

    public Integer getTaxistasAtivos() {
        return taxistasAtivos;
    }

    public void setTaxistasAtivos(Integer taxistasAtivos) {
        // Memory only: this value is never saved to or loaded from preferences.
        this.taxistasAtivos = taxistasAtivos;
    }
}
