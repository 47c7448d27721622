/*
 * Raises a panic alert by posting the driver id and coordinates to taxista/panico. The caller
 * fills an AcionarPanicoObj and enviar stores it. prepareToSend turns its three fields into the
 * request parameters, and the reply is parsed back into the same nested type.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AcionarPanicoService extends CoreCommJ {

    private static final String URL = "taxista/panico";
    private static final String TAXISTA_ID = "taxista_id";
    private static final String LAT = "lat";
    private static final String LNG = "lng";

    private AcionarPanicoObj objeto;

    public AcionarPanicoService(Context ctx, ICallback listener) {
        super(ctx, listener, URL, false);
        setForceRetry(true);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String result) {
        // Gson fills the fields whose JSON names match taxista_id, lat and lng. Missing keys leave
        // the doubles at 0.0 and the id at null.
        objeto = new Gson().fromJson(result, AcionarPanicoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        addParam(map, TAXISTA_ID, objeto.getTaxista_id());
        addParam(map, LAT, objeto.getLat());
        addParam(map, LNG, objeto.getLng());
        return map;
    }

    @Override
    public boolean enviar(DefaultObj o) {
        objeto = (AcionarPanicoObj) o;
        return super.enviar();
    }

    /**
     * Payload used for both the request and the response. Its field names match the parameter keys
     * used in prepareToSend, and coordinates not set before enviar go out as 0.0.
     */
    public static class AcionarPanicoObj extends DefaultObj {

        private static final long serialVersionUID = -7093177209072731540L;

        private String taxista_id;
        private double lng;
        private double lat;

        public String getTaxista_id() {
            return taxista_id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

    }
}
