/*
 * Keeps one shared in-memory copy of the driver's last GPS fix and support-point state, backed by
 * the SHARED_PREFS file. carregar creates the single instance on first use and fills it from
 * storage, and carregarForceSharedPrefs rereads storage into that same object. The two save
 * methods write separate key groups. salvarLocalizacao copies a GPSDataObj into the position
 * fields and persists them. salvarMensageriaPALogs persists whatever the setters and clear() have
 * put in the support-point fields, so those changes reach storage only when it runs afterwards.
 */
package br.com.solnevik.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;

import com.google.gson.Gson;

/**
 * Última posição do taxista e o estado do ponto de apoio, guardados em SHARED_PREFS.
 */
public class UltimaPosicaoSetupObj {
    /**
     * Every caller of carregar gets this same reference, so a setter called anywhere is seen by
     * all callers.
     */
    private static UltimaPosicaoSetupObj instance = null;

    private double lat;
    private double lng;
    private float acuracia;
    private long momento;
    /**
     * Null means the fix had no speed, which is kept distinct from a real speed of 0.
     */
    private Float velocidade;
    private String fluxo;

    /**
     * Stored as a Gson JSON string under UltimaPosicao_areaAtual.
     */
    private double[][] areaAtual;
    private String pontoApoio;
    private String posicaoFilaPA;
    private String textoPunicao;
    private Boolean preferenciaPA;
    private Boolean travadoPA;
    /**
     * The two polling intervals, like preferenciaPA and travadoPA, are never written to or read
     * from storage here. They start null and are lost with the process.
     */
    private Integer intervaloPollingPosicaoTaxiComCorrida;
    private Integer intervaloPollingPosicaoTaxiSemCorrida;
    private String ultima_tentativa;
    private String ultima_tentativa_ok;

    public UltimaPosicaoSetupObj() {
    }

    /**
     * Only the first call reads storage. Later calls return the cached object untouched even if
     * the file changed; carregarForceSharedPrefs exists for that case.
     */
    public static synchronized UltimaPosicaoSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new UltimaPosicaoSetupObj();
            instance.ler(context);
        }
        return instance;
    }

    /**
     * Relê SHARED_PREFS na instância guardada; o que só vive em memória (intervalos de polling,
     * preferência do ponto de apoio) fica.
     */
    public static synchronized UltimaPosicaoSetupObj carregarForceSharedPrefs(Context context) {
        // On the very first call carregar has already read storage, so ler runs twice and the
        // second read just writes the same values again.
        carregar(context).ler(context);
        return instance;
    }

    private void ler(Context context) {
        SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        // SharedPreferences has no double type, so coordinates are stored as raw double bits in a
        // long. A missing key gives 0 bits, which decodes to 0.0.
        lat = Double.longBitsToDouble(sp.getLong("UltimaPosicao_lat", 0));
        lng = Double.longBitsToDouble(sp.getLong("UltimaPosicao_lng", 0));
        acuracia = sp.getFloat("UltimaPosicao_acuracia", 0);
        momento = sp.getLong("UltimaPosicao_momento", 0);
        // The contains check lets an absent key come back as null rather than 0, matching the
        // remove in salvarLocalizacao.
        velocidade = sp.contains("UltimaPosicao_velocidade") ? sp.getFloat("UltimaPosicao_velocidade", 0) : null;
        fluxo = sp.getString("UltimaPosicao_fluxo", "");
        // Gson returns null for a null string, so an area that was never saved loads as null.
        areaAtual = new Gson().fromJson(sp.getString("UltimaPosicao_areaAtual", null), double[][].class);
        pontoApoio = sp.getString("UltimaPosicao_pontoApoio", "");
        posicaoFilaPA = sp.getString("UltimaPosicao_posicaoFilaPA", "");
        textoPunicao = sp.getString("UltimaPosicao_textoPunicao", "");
        // These two default to null, while the other strings default to empty.
        ultima_tentativa = sp.getString("UltimaPosicao_ultimaTentativa", null);
        ultima_tentativa_ok = sp.getString("UltimaPosicao_ultimaTentativaOk", null);
    }

    public void salvarLocalizacao(Context context, GPSDataObj pos) {
        lat = pos.getLatitude();
        lng = pos.getLongitude();
        acuracia = pos.getAcuracia();
        momento = pos.getQuando();
        velocidade = pos.hasVelocidade() ? pos.getVelocidade() : null;
        fluxo = pos.getFluxo();
        SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        // doubleToRawLongBits pairs with longBitsToDouble in ler to restore the exact double; for
        // example, -23.55 comes back bit for bit.
        edit.putLong("UltimaPosicao_lat", Double.doubleToRawLongBits(lat));
        edit.putLong("UltimaPosicao_lng", Double.doubleToRawLongBits(lng));
        edit.putFloat("UltimaPosicao_acuracia", acuracia);
        edit.putLong("UltimaPosicao_momento", momento);
        if (velocidade != null) {
            edit.putFloat("UltimaPosicao_velocidade", velocidade);
        } else {
            // Removing the key, rather than writing 0, keeps ler's contains check reporting no
            // speed.
            edit.remove("UltimaPosicao_velocidade");
        }
        edit.putString("UltimaPosicao_fluxo", fluxo);
        // commit writes synchronously on the calling thread before returning.
        edit.commit();
    }

    public void salvarMensageriaPALogs(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        // A null area is written as the JSON text null, which ler turns back into null.
        edit.putString("UltimaPosicao_areaAtual", new Gson().toJson(areaAtual));
        edit.putString("UltimaPosicao_pontoApoio", pontoApoio);
        edit.putString("UltimaPosicao_posicaoFilaPA", posicaoFilaPA);
        edit.putString("UltimaPosicao_textoPunicao", textoPunicao);
        edit.putString("UltimaPosicao_ultimaTentativa", ultima_tentativa);
        edit.putString("UltimaPosicao_ultimaTentativaOk", ultima_tentativa_ok);
        edit.commit();
    }

    /**
     * Sem ponto de apoio: limpa a área atual e os dados do ponto.
     */
    public void clear() {
        // This changes memory only. preferenciaPA and travadoPA are reset too, though they are
        // never persisted. Storage keeps the old values until salvarMensageriaPALogs is called.
        areaAtual = null;
        pontoApoio = "";
        posicaoFilaPA = "";
        textoPunicao = "";
        preferenciaPA = null;
        travadoPA = null;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public float getAcuracia() {
        return acuracia;
    }

    public long getMomento() {
        return momento;
    }

    public boolean hasVelocidade() {
        return velocidade != null;
    }

    public Float getVelocidade() {
        return velocidade;
    }

    public String getFluxo() {
        return fluxo;
    }

    public double[][] getAreaAtual() {
        return areaAtual;
    }

    public void setAreaAtual(double[][] areaAtual) {
        this.areaAtual = areaAtual;
    }

    public String getPontoApoio() {
        return pontoApoio;
    }

    public void setPontoApoio(String pontoApoio) {
        this.pontoApoio = pontoApoio;
    }

    public String getPosicaoFilaPA() {
        return posicaoFilaPA;
    }

    public void setPosicaoFilaPA(String posicaoFilaPA) {
        this.posicaoFilaPA = posicaoFilaPA;
    }

    public String getTextoPunicao() {
        return textoPunicao;
    }

    public void setTextoPunicao(String textoPunicao) {
        this.textoPunicao = textoPunicao;
    }

    public void setPreferenciaPA(Boolean preferenciaPA) {
        this.preferenciaPA = preferenciaPA;
    }

    public void setTravadoPA(Boolean travadoPA) {
        this.travadoPA = travadoPA;
    }

    public Integer getIntervaloPollingPosicaoTaxiComCorrida() {
        return intervaloPollingPosicaoTaxiComCorrida;
    }

    public void setIntervaloPollingPosicaoTaxiComCorrida(Integer intervalo) {
        this.intervaloPollingPosicaoTaxiComCorrida = intervalo;
    }

    public Integer getIntervaloPollingPosicaoTaxiSemCorrida() {
        return intervaloPollingPosicaoTaxiSemCorrida;
    }

    public void setIntervaloPollingPosicaoTaxiSemCorrida(Integer intervalo) {
        this.intervaloPollingPosicaoTaxiSemCorrida = intervalo;
    }

    public void setUltima_tentativa(String ultima_tentativa) {
        this.ultima_tentativa = ultima_tentativa;
    }

    public void setUltima_tentativa_ok(String ultima_tentativa_ok) {
        this.ultima_tentativa_ok = ultima_tentativa_ok;
    }
}
