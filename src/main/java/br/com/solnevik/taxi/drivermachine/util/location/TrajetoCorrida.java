/*
 * Builds one ride's route, keyed by ride id and status, from the fixes passed to addPosition. Each
 * fix first adds stopped time. A copy then passes through rejection rules, a derived speed and a
 * SimpleKalmanFilter. The filtered point is kept only when it moved farther than the fix's
 * accuracy. Kept points go into a small buffer and an encoded polyline, and add to the distance.
 * Distance, stopped time, last raw fix and polyline are stored in the SharedPreferences file
 * "TRAJETO_CORRIDA". The constructor reloads them and replays the last fix. After parar sets
 * finalizado, fixes are neither added nor saved.
 */
package br.com.solnevik.taxi.drivermachine.util.location;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.solnevik.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TrajetoCorrida {
    public static String TXM_FILE_LOG_PREFIX = "TXM_trajeto_";
    private static TrajetoCorrida instance;
    private Context ctx;
    private String id_corrida;
    private StatusSolicitacaoEnum statusCorrida;
    /**
     * Last filtered points kept, at most 15, oldest first.
     */
    private LinkedList<GPSDataObj> trajeto_kalman = null;
    private SimpleKalmanFilter kalmanFilter;
    private double distancia_percorrida = 0;
    private int tempo_parado = 0;
    /**
     * %1$s is the ride id and %2$s the status's getData(). For ride 42 and status data S this
     * gives "trajeto_42_S_distancia_percorrida".
     */
    private String DISTANCIA_PERCORRIDA = "trajeto_%1$s_%2$s_distancia_percorrida";
    private String TEMPO_PARADO = "trajeto_%1$s_%2$s_tempo_parado";
    private String ULTIMA_POSICAO = "trajeto_%1$s_%2$s_ultima_posicao";
    private String TRAJETO_FINALIZADO = "trajeto_%1$s_%2$s_finalizado";
    private String TRAJETO_CODIFICADO = "trajeto_%1$s_%2$s_codificado";

    /**
     * Older keys without the status part. They are read only when the new distance key is missing,
     * and loadFromPrefs then moves them to the new keys.
     */
    private String DISTANCIA_PERCORRIDA_OLD = "trajeto_%1$s_distancia_percorrida";
    private String TEMPO_PARADO_OLD = "trajeto_%1$s_tempo_parado";
    private String ULTIMA_POSICAO_OLD = "trajeto_%1$s_ultima_posicao";
    private String TRAJETO_FINALIZADO_OLD = "trajeto_%1$s_finalizado";

    private String trajetoCodificado;
    private GPSDataObj ultimaPosicaoCalculada;
    private GPSDataObj ultimaPosicaoRecebida;
    boolean finalizado = false;
    /**
     * Set when fixes switch from having speed to lacking it. The switching fix and the one after
     * it are both dropped.
     */
    boolean descartarProximo = false;
    boolean gpsPossuiVelocidade = false;

    public TrajetoCorrida(String id_corrida, StatusSolicitacaoEnum statusCorrida, Context ctx) {
        Crashlytics.log("public TrajetoCorrida("+id_corrida+", "+statusCorrida.getData()+", ctx)");
        this.ctx = ctx;
        this.id_corrida = id_corrida;
        this.statusCorrida = statusCorrida;
        trajeto_kalman = new LinkedList<>();
        kalmanFilter = new SimpleKalmanFilter();
        finalizado = false;
        loadFromPrefs();
    }

    public void addPosition(GPSDataObj lastLocation) {
        // Each received fix with speed of 2 or less adds the time since the previous received fix.
        // Gaps of 0 s or over 600 s are skipped. For example, fixes at 10000 ms and 25500 ms add
        // 15 s.
        if (lastLocation.hasVelocidade() && lastLocation.getVelocidade() <= 2) {
            if (this.ultimaPosicaoRecebida != null) {
                int seconds = Math.round(TimeUnit.MILLISECONDS.toSeconds(lastLocation.getQuando() - this.ultimaPosicaoRecebida.getQuando()));
                if (seconds > 0 && seconds <= 10 * 60) {
                    this.tempo_parado += seconds;
                }
            }
        }

        // The filter path gets a copy, since it may set a derived speed on the object it receives.
        // The caller's fix is what is saved and remembered.
        addPositionKalman(lastLocation.copy());
        salvarPrefs(lastLocation);

        this.ultimaPosicaoRecebida = lastLocation;
    }

    public void parar() {
        finalizado = true;
        String solicitacao_id = SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID();
        SharedPreferences prefs = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
        // The stored flag makes the end marker go to the log file only once per ride and status,
        // even if parar runs again.
        if (!prefs.getBoolean(String.format(TRAJETO_FINALIZADO, id_corrida, statusCorrida.getData()), false)) {
            Util.appendToFile(TXM_FILE_LOG_PREFIX + solicitacao_id + ".txt", "<extensions><taximetro fim=\"" + Util.getCurrentTimeISO() + "\"/></extensions>", ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(String.format(TRAJETO_FINALIZADO, id_corrida, statusCorrida.getData()), finalizado);
            editor.commit();
        }
    }

    private void addPositionKalman(GPSDataObj lastLocation) {
        if (lastLocation == null) return;
        if (finalizado) return;
        // descarta posições repetidas
        if(ultimaPosicaoCalculada != null && lastLocation.equals(ultimaPosicaoCalculada)) return;

        if (lastLocation.hasVelocidade()) {
            gpsPossuiVelocidade = true;
        } else {
            if (gpsPossuiVelocidade) {
                descartarProximo = true;
                gpsPossuiVelocidade = false;
                return;
            }
        }

        if (descartarProximo) {
            descartarProximo = false;
            return;
        }

        // A zero-speed fix is dropped when no fix was received before it, or when the previous one
        // was moving.
        if (lastLocation.getVelocidade() == 0 && (ultimaPosicaoRecebida == null || ultimaPosicaoRecebida.getVelocidade() > 0)) {
            return;
        }

        GPSDataObj lastPosition = getLastKalmanPosition();

        // With two or more buffered points, speed is derived from the oldest of the last 10. With
        // 15 buffered the index is 5; with 4 it is 0. For example, 100 m over 20 s gives 5, which
        // averaged with a last buffered speed of 3 gives 4. Values under 0.3 become 0.
        if (trajeto_kalman.size() > 1) {
            int MAX_POSITIONS = 10;
            int QTD_POSITIONS = trajeto_kalman.size();
            int initialIndex = (QTD_POSITIONS > MAX_POSITIONS) ? (QTD_POSITIONS - MAX_POSITIONS) : 0;
            GPSDataObj pos = trajeto_kalman.get(initialIndex);

            double distancia = SphericalUtil.computeDistanceBetween(pos.getLatLng(), lastLocation.getLatLng());

            // The gap is taken in seconds with their fraction, so a gap under 1 s keeps its size.
            double delta = Math.abs((lastLocation.getQuando() - pos.getQuando()) / 1000d);
            float velocidade = (float) (distancia / delta);
            if (pos != lastPosition) {
                velocidade = (velocidade + lastPosition.getVelocidade()) / 2;
                if (velocidade < 0.3)
                    velocidade = 0f;
            }

            if (velocidade == 0 && (ultimaPosicaoRecebida == null || ultimaPosicaoRecebida.getVelocidade() > 0))
                return;
            // The derived speed is used only when the fix carried none of its own.
            if (!lastLocation.hasVelocidade()) lastLocation.setVelocidade(velocidade);
        }

        if (!validarPosicao(lastLocation)) return;

        // Kalman filter
        GPSDataObj lastPositionFiltered = kalmanFilter.process(lastLocation);

        boolean addToTrajeto = false;
        if (lastPositionFiltered != null && lastPosition != null) {
            double distancia = SphericalUtil.computeDistanceBetween(lastPosition.getLatLng(), lastPositionFiltered.getLatLng());
            // Movement must exceed the fix's accuracy. With accuracy 12 m, a 15 m move adds 15 m
            // and keeps the point, while an 8 m move adds nothing. The first point is kept when
            // the buffer is empty, without adding distance.
            if (distancia > lastLocation.getAcuracia()) {
                distancia_percorrida += distancia;
                addToTrajeto = true;
            }
        }

        if (addToTrajeto || trajeto_kalman.size() == 0) {
            // The raw fix, not the filtered one, becomes the last calculated position used for the
            // repeat check and for starting the polyline.
            ultimaPosicaoCalculada = lastLocation;

            trajeto_kalman.addLast(lastPositionFiltered);
            int maxsize = 15;
            // Dropping the oldest point limits both the speed window and getInicioTrajetoMillis to
            // the retained points.
            if (trajeto_kalman.size() > maxsize) {
                trajeto_kalman.removeFirst();
            }

            addToTrajetoCodificado(lastPositionFiltered);
        }
    }

    private void addToTrajetoCodificado(GPSDataObj lastPositionFiltered) {
        // An empty polyline starts from ultimaPosicaoCalculada. Otherwise the whole path is
        // decoded, the filtered point is appended and the path is encoded again, so each step
        // costs time in proportion to the route length.
        if (Util.ehVazio(getEncodedPolyline())) {
            List<LatLng> line = new ArrayList<>();
            line.add(ultimaPosicaoCalculada.getLatLng());
            trajetoCodificado = PolyUtil.encode(line);
        } else {
            List<LatLng> path = PolyUtil.decode(trajetoCodificado);
            path.add(lastPositionFiltered.getLatLng());
            trajetoCodificado = PolyUtil.encode(path);
            Crashlytics.setString("trajetoCodificado_"+statusCorrida.getData(), trajetoCodificado);
        }
    }

    private boolean validarPosicao(GPSDataObj lastLocation) {
        // rejeita velocidades acima do limite
        if (lastLocation.getVelocidade() > 43.0) {
            return false;
        }
        return !Util.invalidPosition(lastLocation);
    }

    public GPSDataObj getLastKalmanPosition() {
        if (trajeto_kalman.size() > 0)
            return trajeto_kalman.get(trajeto_kalman.size() - 1);
        return null;
    }

    /**
     * Returns only the buffered points (up to 15), not the full route; the full route is in
     * getEncodedPolyline.
     */
    public ArrayList<LatLng> obterTrajetoKalman() {
        if (trajeto_kalman == null) return null;
        ArrayList<LatLng> list = new ArrayList<>();
        for (Object o : trajeto_kalman.toArray()) {
            list.add(((GPSDataObj) o).getLatLng());
        }
        return list;
    }

    /**
     * Stores the raw last fix next to the current totals and polyline, so a restart can replay it.
     */
    private void salvarPrefs(GPSDataObj lastLocation) {
        if (finalizado) return;
        SharedPreferences.Editor editor = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE).edit();
        editor.putString(String.format(ULTIMA_POSICAO, id_corrida, statusCorrida.getData()), lastLocation.serializeToString());
        editor.putFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()), (float) distancia_percorrida);
        editor.putInt(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()), tempo_parado);
        editor.putString(String.format(TRAJETO_CODIFICADO, id_corrida, statusCorrida.getData()), getEncodedPolyline());
        editor.commit();
    }

    private void loadFromPrefs() {
        SharedPreferences sharedPref = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
        String s_ultima_posicao;

        // A missing new-format distance key means this ride and status were never saved in the new
        // format. The old values are read, their keys removed, and the values written under new
        // keys. The polyline is not read in this branch.
        if (!sharedPref.contains(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()))) {
            distancia_percorrida = sharedPref.getFloat(String.format(DISTANCIA_PERCORRIDA_OLD, id_corrida), 0);
            tempo_parado = sharedPref.getInt(String.format(TEMPO_PARADO_OLD, id_corrida), 0);
            finalizado = sharedPref.getBoolean(String.format(TRAJETO_FINALIZADO_OLD, id_corrida), false);
            s_ultima_posicao = sharedPref.getString(String.format(ULTIMA_POSICAO_OLD, id_corrida), null);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(String.format(DISTANCIA_PERCORRIDA_OLD, id_corrida));
            editor.remove(String.format(TEMPO_PARADO_OLD, id_corrida));
            editor.remove(String.format(TRAJETO_FINALIZADO_OLD, id_corrida));
            editor.remove(String.format(ULTIMA_POSICAO_OLD, id_corrida));
            editor.putFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()), (float) distancia_percorrida);
            editor.putInt(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()), tempo_parado);
            editor.putBoolean(String.format(TRAJETO_FINALIZADO, id_corrida, statusCorrida.getData()), finalizado);
            editor.putString(String.format(ULTIMA_POSICAO, id_corrida, statusCorrida.getData()), s_ultima_posicao);
            editor.commit();
        } else {
            distancia_percorrida = sharedPref.getFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()), 0);
            tempo_parado = sharedPref.getInt(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()), 0);
            finalizado = sharedPref.getBoolean(String.format(TRAJETO_FINALIZADO, id_corrida, statusCorrida.getData()), false);
            s_ultima_posicao = sharedPref.getString(String.format(ULTIMA_POSICAO, id_corrida, statusCorrida.getData()), null);

            trajetoCodificado = sharedPref.getString(String.format(TRAJETO_CODIFICADO, id_corrida, statusCorrida.getData()), "");
        }

        // Replaying the last saved fix reseeds the filter and the buffer after a restart. It is
        // replayed before it becomes the last calculated position, which would mark it repeated.
        if (s_ultima_posicao != null && s_ultima_posicao.length() > 0) {
            // Replaying before ultimaPosicaoCalculada is set keeps the equality check from
            // rejecting it. If finalizado was restored as true, the replay adds nothing.
            GPSDataObj ultimaPosicaoSalva = new GPSDataObj(s_ultima_posicao);
            this.addPositionKalman(ultimaPosicaoSalva);
            ultimaPosicaoCalculada = ultimaPosicaoSalva;
        } else {
            ultimaPosicaoCalculada = null;
        }
        // A fresh received position means stopped time starts counting again only from the next
        // received fix.
        ultimaPosicaoRecebida = null;
    }

    /**
     * Removes the new-format totals, polyline and last fix but not the finished flag. In memory
     * only finalizado changes; distance, stopped time and the buffer keep their values.
     */
    public void clear() {
        Crashlytics.log("TrajetoCorrida.clear(): "+id_corrida);
        SharedPreferences sharedPref = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(String.format(TRAJETO_CODIFICADO, id_corrida, statusCorrida.getData()));
        editor.remove(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()));
        editor.remove(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()));
        editor.remove(String.format(ULTIMA_POSICAO, id_corrida, statusCorrida.getData()));
        finalizado = false;
        editor.commit();
    }

    public double getDistanciaPercorrida() {
        // A zero in memory triggers a reread of the stored value. The distance is returned rounded
        // to whole metres.
        if (distancia_percorrida == 0) {
            SharedPreferences sharedPref = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
            distancia_percorrida = sharedPref.getFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()), 0);
        }
        return Math.round(distancia_percorrida);
    }

    public int getTempoParado() {
        // A zero in memory is reread from storage, as with the distance.
        if (tempo_parado == 0) {
            SharedPreferences sharedPref = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
            tempo_parado = sharedPref.getInt(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()), 0);
        }
        return tempo_parado;
    }

    public long getInicioTrajetoMillis() {
        // Time of the oldest retained point, or 0 when nothing is buffered.
        if (trajeto_kalman != null && trajeto_kalman.size() > 0)
            return trajeto_kalman.get(0).getQuando();
        return 0;
    }

    public String getId_corrida() {
        return id_corrida;
    }

    public void setId_corrida(String id_corrida) {
        this.id_corrida = id_corrida;
    }

    public String getEncodedPolyline() {
        // An empty polyline in memory is loaded from storage, which returns "" when nothing was
        // stored.
        if (Util.ehVazio(trajetoCodificado)) {
            SharedPreferences sharedPref = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
            trajetoCodificado = sharedPref.getString(String.format(TRAJETO_CODIFICADO, id_corrida, statusCorrida.getData()), "");
        }
        return trajetoCodificado;
    }
}
