/*
 * Bundles a driver position report with the server's reply. The report holds coordinates,
 * accuracy, speed, elapsed time and the km and sec strings. Every input field is transient, so
 * Java serialization and Gson's default binding carry only response. The reply keeps its
 * short-named strings exactly as received, together with a preference flag and an array of
 * vertices.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import java.io.Serializable;

/**
 * Posição do taxista (GET taxi/posicao); a resposta traz o ponto de apoio.
 */
public class TaxiPosicaoObj extends DefaultObj {

    private static final long serialVersionUID = 6594646365850711638L;

    private transient String user_id;
    private transient String taxista_id;
    /**
     * Primitive doubles start at 0.0, so a coordinate that was never set reads as 0.0 rather than
     * as missing.
     */
    private transient double latitude;
    private transient double longitude;
    private transient float acuracia;
    /**
     * Unlike acuracia, this is a boxed Float, so null can stand for an unknown speed. Check for
     * null before unboxing it.
     */
    private transient Float velocidade;
    /**
     * The value is a plain long, and this class fixes no unit for it.
     */
    private transient long tempoDecorrido;
    private transient String fluxo;
    /**
     * km and sec are kept as strings, and this class neither parses nor validates them.
     */
    private transient String km;
    private transient String sec;
    private TaxiPosicaoJson response;

    public TaxiPosicaoObj() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAcuracia() {
        return acuracia;
    }

    public void setAcuracia(float acuracia) {
        this.acuracia = acuracia;
    }

    public Float getVelocidade() {
        return velocidade;
    }

    public void setVelocidade(Float velocidade) {
        this.velocidade = velocidade;
    }

    public long getTempoDecorrido() {
        return tempoDecorrido;
    }

    public void setTempoDecorrido(long tempoDecorrido) {
        this.tempoDecorrido = tempoDecorrido;
    }

    public String getFluxo() {
        return fluxo;
    }

    public void setFluxo(String fluxo) {
        this.fluxo = fluxo;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    public TaxiPosicaoJson getResponse() {
        return response;
    }

    public void setResponse(TaxiPosicaoJson response) {
        this.response = response;
    }

    public static class TaxiPosicaoJson implements Serializable {
        private static final long serialVersionUID = 7609041905785488451L;

        /**
         * pa, pf, avt, tc and tn are stored as raw strings, with no conversion or checks here.
         */
        private String pa;
        private String pf;
        private String avt;
        /**
         * This is a boxed Boolean, so it stays null when the reply lacks it. A check such as if
         * (getPreferencia()) throws NullPointerException on null.
         */
        private Boolean preferencia;
        /**
         * getVertices returns this same array, so a caller's edits change this object. Inner array
         * lengths are not checked.
         */
        private double[][] vertices;
        private String tc;
        private String tn;

        public String getPa() {
            return pa;
        }

        public void setPa(String pa) {
            this.pa = pa;
        }

        public String getPf() {
            return pf;
        }

        public void setPf(String pf) {
            this.pf = pf;
        }

        public String getAvt() {
            return avt;
        }

        public void setAvt(String avt) {
            this.avt = avt;
        }

        public Boolean getPreferencia() {
            return preferencia;
        }

        public void setPreferencia(Boolean preferencia) {
            this.preferencia = preferencia;
        }

        public double[][] getVertices() {
            return vertices;
        }

        public void setVertices(double[][] vertices) {
            this.vertices = vertices;
        }

        public String getTc() {
            return tc;
        }

        public void setTc(String tc) {
            this.tc = tc;
        }

        public String getTn() {
            return tn;
        }

        public void setTn(String tn) {
            this.tn = tn;
        }
    }
}
