/*
 * Fetches a driving route from the Google Directions web service on whichever thread runs it and
 * reports the outcome through an ICallback. run builds the URL from origin, destination and
 * optional waypoints, reads the whole JSON reply line by line, and lets RotasObj.calcularRota
 * parse it. A failed request only marks the RotasObj as erro. An interrupt seen during the read
 * makes the callback get null instead of the RotasObj.
 */
package br.com.solnevik.taxi.drivermachine.servico.rota;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BuscarRotaRunnable implements Runnable {

    private GPSDataObj origem;
    private GPSDataObj destino;
    private GPSDataObj[] waypoints;
    private RotasObj rotas;
    private Context context;
    private ICallback callback;

    private static final String URL_BASICA = "https://maps.googleapis.com/maps/api/directions/json?";
    private static String URL_ORIGEM = "origin=";
    private static String URL_DESTINO = "&destination=";
    private static String URL_WAYPOINTS = "&waypoints=";
    private static String URL_CHAVE = "&key=";
    private static String URL_SUFIXO = "&mode=driving&alternatives=false&units=metric&sensor=false";

    public BuscarRotaRunnable(GPSDataObj origem, GPSDataObj destino, Context context, ICallback callback) {
        this.origem = origem;
        this.destino = destino;
        this.callback = callback;
        this.context = context;
    }

    public BuscarRotaRunnable(GPSDataObj origem, GPSDataObj destino, GPSDataObj[] pontos, Context context,
                              ICallback callback) {
        this.origem = origem;
        this.destino = destino;
        this.callback = callback;
        this.waypoints = pontos;
        this.context = context;
    }

    @Override
    public void run() {
        String urlFinal = URL_BASICA + URL_ORIGEM + origem.getLatitudeString() + ","
                + origem.getLongitudeString() + URL_DESTINO + destino.getLatitudeString() + ","
                + destino.getLongitudeString();
        // Null and empty waypoint arrays both give a plain origin-to-destination query; otherwise
        // the joined points go between the destination and the fixed suffix.
        if (waypoints == null || waypoints.length == 0) {
            urlFinal = urlFinal + URL_SUFIXO;
        } else {
            urlFinal = urlFinal + URL_WAYPOINTS + transformWayPoints() + URL_SUFIXO;
        }

        Util.dlog(urlFinal);

        rotas = new RotasObj();
        StringBuilder buffer = null;
        boolean sair = false;
        HttpURLConnection conexao = null;
        BufferedReader leitor = null;
        String line = null;
        try {
            try {
                URL url = new URL(urlFinal);
                conexao = (HttpURLConnection) url.openConnection();
                leitor = new BufferedReader(new InputStreamReader(conexao.getInputStream()));
                buffer = new StringBuilder(8192);
                // readLine runs before sair is tested, so once an interrupt is seen that line is
                // still appended and one more line is read before the loop ends.
                while (((line = leitor.readLine()) != null) && sair == false) {
                    // Thread.interrupted also clears the thread's interrupt flag, so from here on
                    // the interrupt is recorded only in sair.
                    sair = Thread.interrupted();
                    buffer.append(line);
                }
            } catch (Exception e) {
                rotas.setErro(true);
            } finally {
                // If opening the connection failed, leitor is still null and there is nothing to
                // close; the connection is released all the same.
                if (leitor != null) leitor.close();
                conexao.disconnect();
                // Parsing is skipped after an error or an interrupt, so an erro RotasObj reaches
                // the callback without route data.
                if (!rotas.isErro() && sair == false) {
                    rotas.calcularRota(buffer.toString());
                }
            }
        } catch (Exception e) {
        }

        try {
            // The error argument is always null; callers check rotas.isErro() to tell a failed
            // request from a good one.
            if (!sair)
                callback.callback(null, rotas);
            else
                callback.callback(null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Writes each waypoint as latitude,longitude with | between points: points whose strings are
     * 1.5/2.5 and 3.0/4.0 give 1.5,2.5|3.0,4.0.
     */
    private String transformWayPoints() {
        StringBuilder sb = new StringBuilder();
        for (GPSDataObj ponto : waypoints) {
            if (sb.length() > 0)
                sb.append("|");
            sb.append(ponto.getLatitudeString());
            sb.append(",");
            sb.append(ponto.getLongitudeString());
        }
        return sb.toString();
    }

}
