/*
 * Flattens a geocoding result, taken from an Android Address or a JSON object, into display
 * strings plus an optional LatLng. The JSON path fills only endereco, logradouroNumero and the
 * coordinate. It leaves the neighbourhood, city, state and postal code null. latLng is transient,
 * so it is null after Java deserialization and getLatLng must be null-checked.
 */
package br.com.solnevik.taxi.drivermachine.obj.telas;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Endereço encontrado pelo Geocoder para uma coordenada ou um texto.
 */
public class EnderecoObj implements Serializable {

    private static final long serialVersionUID = -3129064377283402911L;

    private String endereco;
    private String logradouroNumero;
    private String bairro;
    private String cidade;
    private String uf;
    private String cep;
    private transient LatLng latLng;
    private boolean finishing;

    public EnderecoObj() {
    }

    public EnderecoObj(Address address) {
        String numero = address.getSubThoroughfare();
        // Builds street plus number: thoroughfare Rua A with number 10 gives Rua A, 10. No number
        // gives just Rua A, and no street gives null even when a number exists.
        logradouroNumero = address.getThoroughfare() == null ? null
                : address.getThoroughfare() + (numero == null ? "" : ", " + numero);
        // getMaxAddressLineIndex is -1 when the Address has no lines, and then the street text is
        // used instead.
        endereco = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : logradouroNumero;
        bairro = address.getSubLocality();
        // Falls back to the sub-admin area when the locality is missing.
        cidade = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        uf = address.getAdminArea();
        cep = address.getPostalCode();
        if (address.hasLatitude() && address.hasLongitude()) {
            latLng = new LatLng(address.getLatitude(), address.getLongitude());
        }
    }

    /**
     * Resultado de geocodificação em JSON: formatted_address e geometry.location.
     */
    public EnderecoObj(JSONObject json) {
        endereco = json.optString("formatted_address", null);
        logradouroNumero = endereco;
        JSONObject location = json.optJSONObject("geometry") == null ? null : json.optJSONObject("geometry").optJSONObject("location");
        if (location != null) {
            // optDouble yields NaN for a missing lat or lng, so a location object lacking one
            // still produces a LatLng with a NaN component.
            latLng = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
        }
    }

    public void apagar() {
        // finishing is left as it was.
        endereco = logradouroNumero = bairro = cidade = uf = cep = null;
        latLng = null;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getLogradouroNumero() {
        return logradouroNumero;
    }

    public String getBairro() {
        return bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public String getUf() {
        return uf;
    }

    public String getCep() {
        return cep;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public boolean isFinishing() {
        return finishing;
    }

    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }
}
