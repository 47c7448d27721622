/*
 * calcularRota parses a directions JSON response into a total for each route and keeps only the
 * extremes across routes. erro and codErro tell whether parsing succeeded. Before calcularRota
 * runs, erro is false while codErro already holds ERRO_SEM_ROTA. codErro becomes 0 only after a
 * full pass over all routes.
 */
package br.com.solnevik.taxi.drivermachine.servico.rota;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Distâncias (metros) e durações (segundos) mínimas e máximas das rotas de uma resposta de
 * direções: routes[].legs[].distance.value e duration.value, somados por rota.
 */
public class RotasObj implements Serializable {

    private static final long serialVersionUID = -2291093320460251163L;

    /** Código de erro quando a resposta não pôde ser lida ou não trouxe rota. */
    public static final int ERRO_SEM_ROTA = 1;

    private boolean erro;
    private int codErro = ERRO_SEM_ROTA;
    private double distanciaMinima;
    private double distanciaMaxima;
    private double duracaoMinima;
    private double duracaoMaxima;

    public RotasObj() {
    }

    public void calcularRota(String json) {
        try {
            JSONObject resposta = new JSONObject(json);
            JSONArray routes = resposta.getJSONArray("routes");
            // A missing routes array throws in getJSONArray and lands in the catch. Every
            // unreadable, non-OK or empty response therefore ends as ERRO_SEM_ROTA.
            if (!"OK".equals(resposta.optString("status")) || routes.length() == 0) {
                setErro(true);
                return;
            }
            // These seeds make the first route set both extremes. Example: route totals of 1200 m
            // and 1500 m give a minimum of 1200 and a maximum of 1500, and a single route gives an
            // equal minimum and maximum.
            distanciaMinima = duracaoMinima = Double.MAX_VALUE;
            distanciaMaxima = duracaoMaxima = 0;
            for (int i = 0; i < routes.length(); i++) {
                JSONArray legs = routes.getJSONObject(i).getJSONArray("legs");
                double distancia = 0, duracao = 0;
                for (int j = 0; j < legs.length(); j++) {
                    distancia += legs.getJSONObject(j).getJSONObject("distance").getDouble("value");
                    duracao += legs.getJSONObject(j).getJSONObject("duration").getDouble("value");
                }
                distanciaMinima = Math.min(distanciaMinima, distancia);
                distanciaMaxima = Math.max(distanciaMaxima, distancia);
                duracaoMinima = Math.min(duracaoMinima, duracao);
                duracaoMaxima = Math.max(duracaoMaxima, duracao);
            }
            codErro = 0;
        } catch (Exception e) {
            setErro(true);
        }
    }

    public boolean isErro() {
        return erro;
    }

    public void setErro(boolean erro) {
        this.erro = erro;
        // Clearing the flag keeps the current code.
        if (erro) codErro = ERRO_SEM_ROTA;
    }

    public int getCodErro() {
        return codErro;
    }

    public double getDistanciaMinima() {
        return distanciaMinima;
    }

    public double getDistanciaMaxima() {
        return distanciaMaxima;
    }

    public double getDuracaoMinima() {
        return duracaoMinima;
    }

    public double getDuracaoMaxima() {
        return duracaoMaxima;
    }
}
