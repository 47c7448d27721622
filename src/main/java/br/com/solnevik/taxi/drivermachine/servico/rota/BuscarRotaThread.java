/*
 * Runs as its own thread to fetch a driving route between two points, with no waypoints, from the
 * Google Directions web service and hands the result to an ICallback. run builds the URL, reads
 * the JSON reply line by line into one buffer, has RotasObj.calcularRota parse it when nothing
 * failed, and then calls back. Interrupting the thread while it reads makes it skip parsing and
 * call back with null.
 */
package br.com.solnevik.taxi.drivermachine.servico.rota;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BuscarRotaThread extends Thread {

    private GPSDataObj origem;
    private GPSDataObj destino;
    private RotasObj rotas;
    private Context context;
    private ICallback callback;

    private static final String URL_BASICA = "https://maps.googleapis.com/maps/api/directions/json?";
    private static String URL_ORIGEM = "origin=";
    private static String URL_DESTINO = "&destination=";
    private static String URL_CHAVE = "&key=";
    private static String URL_SUFIXO = "&mode=driving&alternatives=false&units=metric&sensor=false";

    public BuscarRotaThread(GPSDataObj origem, GPSDataObj destino, Context context, ICallback callback) {
        this.origem = origem;
        this.destino = destino;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        String urlFinal = URL_BASICA + URL_ORIGEM + origem.getLatitudeString() + ","
                + origem.getLongitudeString() + URL_DESTINO + destino.getLatitudeString() + "," + destino.getLongitudeString()
                + URL_SUFIXO;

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
                // Interruption is tested after readLine, so the line read with the interrupt check
                // is still appended and one more readLine happens before the loop exits.
                while (((line = leitor.readLine()) != null) && sair == false) {
                    sair = Thread.interrupted();
                    buffer.append(line);
                }
            } catch (Exception e) {
                // Any failure in opening or reading leaves an erro RotasObj, which still goes to
                // the callback with a null error string.
                rotas.setErro(true);
            } finally {
                // A failed connection leaves leitor null, so there is nothing to close; the
                // connection is released all the same.
                if (leitor != null) leitor.close();
                conexao.disconnect();
                if (!rotas.isErro() && sair == false) {
                    rotas.calcularRota(buffer.toString());
                }
            }
        } catch (Exception e) {
        }

        try {
            if (!sair)
                callback.callback(null, rotas);
            else
                callback.callback(null, null);
        } catch (Exception e) {
        }
    }
}
