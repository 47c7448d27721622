/*
 * Static helpers used across the app, grouped by concern. Dialogs run on the main looper; when the
 * context is not a running Activity, showMessage falls back to a Toast and calls the positive
 * callback at once. ehVazio, getSafeString, apenasAlfanumericos and extractOnlyNumbers accept
 * null. The number and date parsers return null or false instead of throwing. The date helpers
 * share a pt-BR SimpleDateFormat factory, the geo helpers reject 0/0 and out-of-range coordinates,
 * and the file helpers use app-private storage.
 */
package br.com.solnevik.taxi.drivermachine.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.solnevik.taxi.drivermachine.BuildConfig;
import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.solnevik.taxi.drivermachine.obj.GCM.MessageController;
import br.com.solnevik.taxi.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;
import br.com.solnevik.taxi.drivermachine.util.location.TrajetoCorrida;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utilitários do app: log, diálogos, formatação, geometria, arquivos e valores de configuração.
 */
public final class Util {

    public static final String NOTIFICATION_CHANNEL_ID = "txm_notificacoes";
    public static final String STATUS_CHANNEL_ID = "txm_status";

    private static final String TAG = "TXMDBG";
    /**
     * Fixed pt-BR locale for formatting, so output does not follow the device language.
     */
    private static final Locale BRASIL = new Locale("pt", "BR");

    private Util() {
    }

    // ---------------------------------------------------------------- log

    public static void dlog(String msg) {
        // Logs only in debug builds. Any Throwable from Log is swallowed, so logging cannot break
        // the caller.
        if (BuildConfig.DEBUG) {
            try {
                Log.d(TAG, String.valueOf(msg));
            } catch (Throwable ignored) {
            }
        }
    }

    public static void initCrashlytics(Context context) {
        Crashlytics.log("App iniciado: " + context.getPackageName());
    }

    // ---------------------------------------------------------------- diálogos

    /**
     * Executa na thread principal. Diálogos precisam de uma Activity viva; fora dela a mensagem
     * vira um Toast e o callback é chamado em seguida.
     */
    private static void naTelaPrincipal(Runnable r) {
        // Runs inline when already on the main thread; otherwise it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private static boolean podeMostrarDialogo(Context ctx) {
        // Needs an Activity that is neither finishing nor destroyed. A service or application
        // context always fails this test.
        return ctx instanceof Activity && isRunning((Activity) ctx);
    }

    private static void avisoSemTela(Context ctx, String msg, ICallback cb) {
        // A blank message shows no Toast, but the callback below still runs.
        if (!ehVazio(msg)) {
            Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
        // Calls back with null, null, exactly as the positive button does, so flows waiting for
        // confirmation still go on.
        if (cb != null) cb.callback(null, null);
    }

    public static void showMessageAviso(Context ctx, String msg) {
        showMessageAviso(ctx, msg, null);
    }

    public static void showMessageAviso(Context ctx, int msgRes) {
        showMessageAviso(ctx, ctx.getString(msgRes), null);
    }

    public static void showMessageAviso(Context ctx, int msgRes, ICallback cb) {
        showMessageAviso(ctx, ctx.getString(msgRes), cb);
    }

    public static void showMessageAviso(final Context ctx, final String msg, final ICallback cb) {
        // Not cancelable and with no negative button, so cb runs only through OK or the Toast
        // fallback.
        showMessage(ctx, ctx.getString(R.string.aviso), 0, msg, false, ctx.getString(R.string.ok), cb, null, null);
    }

    public static void showMessage(Context ctx, int titleRes, int iconRes, int msgRes, ICallback cb) {
        showMessage(ctx, ctx.getString(titleRes), iconRes, ctx.getString(msgRes), false, ctx.getString(R.string.ok), cb, null, null);
    }

    public static void showMessage(final Context ctx, final String title, final int iconRes, final String msg, final boolean cancelable,
                                   final String positiveLabel, final ICallback onPositive,
                                   final String negativeLabel, final ICallback onNegative) {
        naTelaPrincipal(() -> {
            // Checked inside the runnable, so an Activity that finished while the post was pending
            // gets the fallback.
            if (!podeMostrarDialogo(ctx)) {
                avisoSemTela(ctx, msg, onPositive);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                    .setTitle(title)
                    .setMessage(msg)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveLabel, (dialog, which) -> {
                        if (onPositive != null) onPositive.callback(null, null);
                    });
            // An iconRes of 0 means no icon.
            if (iconRes != 0) builder.setIcon(iconRes);
            // Without a label no negative button exists, and onNegative is never called.
            if (negativeLabel != null) {
                builder.setNegativeButton(negativeLabel, (dialog, which) -> {
                    if (onNegative != null) onNegative.callback(null, null);
                });
            }
            builder.show();
        });
    }

    /**
     * Mensagem fatal: não pode ser cancelada; o callback encerra ou desloga.
     */
    public static void showAbortMessage(Context ctx, String msg, ICallback cb) {
        // A null message becomes empty, so the dialog still appears.
        showMessage(ctx, ctx.getString(R.string.aviso), 0, msg == null ? "" : msg, false, ctx.getString(R.string.ok), cb, null, null);
    }

    public static void showItemsDialog(final Context ctx, final String title, final String[] items, final DialogInterface.OnClickListener listener) {
        naTelaPrincipal(() -> {
            // Unlike showMessage, there is no fallback: without a running Activity nothing is
            // shown and listener is never called.
            if (podeMostrarDialogo(ctx)) {
                new AlertDialog.Builder(ctx).setTitle(title).setItems(items, listener).show();
            }
        });
    }

    /**
     * Mensagem de versão desatualizada, com a opção de abrir a loja para atualizar.
     */
    public static void atualizacaoDialog(final Context ctx, final String versaoMsg, final ICallback cb) {
        // The update button opens this package's store page and then calls cb. The back button
        // calls cb directly, so cb runs on either choice.
        showMessage(ctx, ctx.getString(R.string.aviso), 0, versaoMsg, false, ctx.getString(R.string.atualizar), (s, o) -> {
            Intent loja = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + ctx.getPackageName()));
            // NEW_TASK is needed to start an activity from a context that is not an Activity.
            loja.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no app handles the market link, the exception is ignored and cb still runs.
            try {
                ctx.startActivity(loja);
            } catch (Exception ignored) {
            }
            if (cb != null) cb.callback(null, null);
        }, ctx.getString(R.string.voltar), cb);
    }

    // ---------------------------------------------------------------- notificações e broadcasts

    public static void showIconStatusBar(Context ctx, String statusText) {
        ControlPollingService polling = MessageController.getInstance(ctx).getPollingService();
        // With no polling service, the status text is dropped.
        if (polling != null) {
            polling.updateNotification(statusText);
        }
    }

    public static void hideNotification(Context ctx, int id) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    /**
     * Retorna se alguma tela aberta recebeu o pedido de logout.
     */
    public static boolean sendBroadcastForceLogout(Context ctx, String message) {
        Intent intent = new Intent("br.com.solnevik.taxi.drivermachine.FORCE_LOGOUT_BROADCAST_ACTION");
        intent.putExtra("message", message);
        // LocalBroadcastManager returns true only if a registered receiver matched the action.
        return LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    public static void sendBroadcastTaxistasAtivos(Context ctx) {
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("br.com.solnevik.taxi.drivermachine.TAXISTAS_ATIVOS_BROADCAST_ACTION"));
    }

    // ---------------------------------------------------------------- texto

    public static boolean ehVazio(String s) {
        // Null, empty and whitespace-only strings all count as empty.
        return s == null || s.trim().isEmpty();
    }

    public static boolean ehNumeroValido(String s) {
        if (ehVazio(s)) return false;
        try {
            // Parses the untrimmed text, so " 12" is false here although getSafeInteger accepts
            // it. Values beyond int range are also false.
            Integer.valueOf(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String getSafeString(String s) {
        return s == null ? "" : s;
    }

    public static Integer getSafeInteger(String s) {
        if (ehVazio(s)) return null;
        try {
            // Trims first, unlike ehNumeroValido. Text that is not an int, or that overflows,
            // gives null.
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String apenasAlfanumericos(String s) {
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * Telefone com DDD: 10 ou 11 dígitos, ou mais com o código do país.
     */
    public static boolean validarTelefone(String s) {
        String numeros = extractOnlyNumbers(s);
        // Counts digits only, so punctuation is ignored: any text with 10 to 13 digits passes, and
        // 9 or 14 digits fail.
        return numeros.length() >= 10 && numeros.length() <= 13;
    }

    public static String extractOnlyNumbers(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    public static String padLeft(String s, int width, char pad) {
        StringBuilder sb = new StringBuilder();
        // Pads up to width and never cuts: "7" with width 3 and '0' gives "007", and "1234" comes
        // back unchanged.
        for (int i = s.length(); i < width; i++) sb.append(pad);
        return sb.append(s).toString();
    }

    public static String[] addend(String[] array, String item) {
        // Always returns a new array one longer than the input. A null array yields a
        // single-element array.
        String[] novo = array == null ? new String[1] : Arrays.copyOf(array, array.length + 1);
        novo[novo.length - 1] = item;
        return novo;
    }

    public static String getMessageFromIdioma(String pt, String en, String es) {
        String idioma = Locale.getDefault().getLanguage();
        // Falls back to the Portuguese text when the language is neither en nor es, or when that
        // translation is blank.
        if ("en".equals(idioma) && !ehVazio(en)) return en;
        if ("es".equals(idioma) && !ehVazio(es)) return es;
        return pt;
    }

    public static Locale getBrasilLocale() {
        return BRASIL;
    }

    // ---------------------------------------------------------------- dinheiro, distância e tempo

    /**
     * Formato pt-BR "1.234,50"; com sigla, "R$ 1.234,50".
     */
    public static String formatarMoeda(double valor, String sigla) {
        // Uses DecimalFormat's default half-even rounding, so 0.125 gives "0,12" and 1234.5 gives
        // "1.234,50".
        DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(BRASIL));
        String texto = df.format(valor);
        return ehVazio(sigla) ? texto : sigla + " " + texto;
    }

    /**
     * Valor formatado pelo locale ("12,50" ou "1.234,50") no formato do servidor ("12.50").
     */
    public static String formatValue(String valor) {
        if (valor == null) return null;
        String v = valor.trim();
        int virgula = v.lastIndexOf(',');
        int ponto = v.lastIndexOf('.');
        // Whichever separator appears last is taken as the decimal mark. In "1.234,50" the comma
        // is last, so the dots are removed and the comma becomes a dot, giving "1234.50". In
        // "1,234.50" the commas are removed, giving "1234.50". With no separator both indexes are
        // -1, so the trimmed text is returned.
        if (virgula > ponto) {
            v = v.replace(".", "").replace(',', '.');
        } else {
            v = v.replace(",", "");
        }
        return v;
    }

    public static double aplicarDesconto(double valor, Double perc) {
        if (perc == null) return valor;
        // perc is a percentage: 100 with perc 10 gives 90.
        return valor - valor * perc / 100d;
    }

    /**
     * Taxímetro: bandeirada + km rodado + minutos de corrida + minutos parado.
     */
    public static double calcularValorCorrida(double distanciaMetros, long minutosTotais, long minutosParado, DetalhesCorridaJson.TarifaCategoria tarifa) {
        if (tarifa == null) return 0;
        // Each term is linear: 5000 m with valor_km 2 adds 10. minutosParado is charged on top of
        // minutosTotais, not deducted from it.
        return tarifa.getValor_bandeirada()
                + distanciaMetros / 1000d * tarifa.getValor_km()
                + minutosTotais * tarifa.getValor_minuto()
                + minutosParado * tarifa.getValor_minuto_parado();
    }

    public static String formatarKilometragem(double km) {
        // One decimal with a comma, so 12.34 gives "12,3".
        return new DecimalFormat("0.0", new DecimalFormatSymbols(BRASIL)).format(km);
    }

    public static String formataTempo(Context ctx, int segundos) {
        // Rounds to the nearest minute: 89 seconds gives 1 and 90 seconds gives 2.
        int minutos = Math.round(segundos / 60f);
        if (minutos < 60) {
            return minutos + " " + ctx.getString(R.string.minutos);
        }
        // From 60 minutes up, shows hours and zero-padded minutes: 3720 seconds is 62 minutes,
        // shown as "1h02".
        return (minutos / 60) + "h" + String.format(Locale.US, "%02d", minutos % 60);
    }

    public static String formatTipoPagamento(String siglaTipo, String empresa, Double percDesconto, Context ctx) {
        if (ehVazio(siglaTipo)) return "";
        String texto = null;
        for (TipoPagamentoEnum tipo : TipoPagamentoEnum.values()) {
            if (tipo.getSigla().equals(siglaTipo)) {
                texto = tipo.getData();
                break;
            }
        }
        // An unknown sigla gives an empty string rather than the raw code.
        if (texto == null) return "";
        if (!ehVazio(empresa)) texto += " - " + empresa;
        // Shown only when above 0, with trailing zeros dropped, so 10.0 appears as 10.
        if (percDesconto != null && percDesconto > 0) {
            texto += " (" + ctx.getString(R.string.valor_off, new DecimalFormat("0.##").format(percDesconto)) + ")";
        }
        return texto;
    }

    // ---------------------------------------------------------------- datas

    private static SimpleDateFormat formato(String padrao) {
        // Builds a new pt-BR formatter on each call, so no formatter instance is shared between
        // callers.
        return new SimpleDateFormat(padrao, BRASIL);
    }

    public static String getCurrentDate() {
        return formato("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getCurrentTimeISO() {
        // UTC with a literal Z; the US locale keeps the digits ASCII.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    public static String formataDataHoraTimestamp(long millis) {
        return formato("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public static Date getDateFromString(String dt, String pattern) {
        if (ehVazio(dt)) return null;
        try {
            // Uses SimpleDateFormat's defaults: parsing is lenient and ignores text after a valid
            // prefix. Failure gives null.
            return formato(pattern).parse(dt);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "2024-03-05" → "05/03/2024"; texto fora do formato volta como veio.
     */
    public static String getDataFormatada(String data) {
        Date d = getDateFromString(data, "yyyy-MM-dd");
        return d == null ? getSafeString(data) : formato("dd/MM/yyyy").format(d);
    }

    /**
     * "2024-03-05 14:30:00" → "14:30"; vazio esconde a linha.
     */
    public static String getHoraFormatada(String dataHora) {
        Date d = getDateFromString(dataHora, "yyyy-MM-dd HH:mm:ss");
        return d == null ? "" : formato("HH:mm").format(d);
    }

    /**
     * "2024-03-05 14:30:00" → "5 de março de 2024 14:30".
     */
    public static String getDataExtenso(String dt) {
        Date d = getDateFromString(dt, "yyyy-MM-dd HH:mm:ss");
        return d == null ? getSafeString(dt) : formato("d 'de' MMMM 'de' yyyy HH:mm").format(d);
    }

    // ---------------------------------------------------------------- geo

    public static boolean invalidPosition(GPSDataObj pos) {
        // A null position is invalid. Note the argument order below: longitude first.
        return pos == null || invalidPosition(pos.getLongitude(), pos.getLatitude());
    }

    /**
     * Sem posição (0/0) ou fora da faixa de coordenadas.
     */
    public static boolean invalidPosition(double lng, double lat) {
        // Only exactly 0/0 counts as no fix; a point with just one zero coordinate is still valid.
        return (lat == 0 && lng == 0) || Double.isNaN(lat) || Double.isNaN(lng)
                || Math.abs(lat) > 90 || Math.abs(lng) > 180;
    }

    public static boolean invalidPosition(Double lng, Double lat) {
        return lng == null || lat == null || invalidPosition(lng.doubleValue(), lat.doubleValue());
    }

    /**
     * Distância de círculo máximo, em metros.
     */
    public static double calcularDistanciaMetrosByLongLat(double lng1, double lng2, double lat1, double lat2) {
        // Arguments are grouped by axis, with both longitudes first. LatLng takes latitude first,
        // hence the swap.
        return SphericalUtil.computeDistanceBetween(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
    }

    /**
     * Ponto no polígono (par-ímpar); vértices e ponto na mesma ordem de eixos.
     */
    public static boolean taxistaNaArea(double[][] vertices, double[] ponto) {
        // Fewer than three vertices cannot enclose anything.
        if (vertices == null || vertices.length < 3 || ponto == null) return false;
        boolean dentro = false;
        // j trails i by one and starts at the last vertex, so every edge, including the closing
        // one, is tested once.
        for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
            double yi = vertices[i][0], xi = vertices[i][1];
            double yj = vertices[j][0], xj = vertices[j][1];
            // An edge toggles the result only if it straddles the point on the first coordinate
            // and crosses beyond the point on the second. An odd count means inside. Edges with
            // equal first coordinates fail the straddle test, so the division never divides by
            // zero.
            if ((yi > ponto[0]) != (yj > ponto[0])
                    && ponto[1] < (xj - xi) * (ponto[0] - yi) / (yj - yi) + xi) {
                dentro = !dentro;
            }
        }
        return dentro;
    }

    // ---------------------------------------------------------------- arquivos

    private static String arquivoGPX(String idCorrida) {
        // One file per ride, named from the TrajetoCorrida prefix and the ride id.
        return TrajetoCorrida.TXM_FILE_LOG_PREFIX + idCorrida + ".txt";
    }

    public static void iniciarArquivoGPX(Context ctx, String idCorrida) {
        // Writes the header only for a new file, so repeated calls for the same ride add nothing.
        if (new File(ctx.getFilesDir(), arquivoGPX(idCorrida)).exists()) return;
        appendToFile(arquivoGPX(idCorrida), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\""
                + ctx.getPackageName() + "\">\n", ctx);
    }

    public static void addPosicaoNoArquivoGPX(Context ctx, String idCorrida, int trilha, GPSDataObj pos) {
        // Each call appends a whole track with one segment, named after trilha.
        appendToFile(arquivoGPX(idCorrida), "\t<trk><name>" + trilha + "</name><trkseg>\n" + pos.toGPX() + "\n\t</trkseg></trk>\n", ctx);
    }

    public static void encerrarArquivoGPX(Context ctx, String idCorrida) {
        // Appends only the closing tag and does not check what the file already holds.
        appendToFile(arquivoGPX(idCorrida), "</gpx>\n", ctx);
    }

    public static void appendToFile(String fileName, String text, Context ctx) {
        // MODE_APPEND creates the file if it is missing, and try-with-resources closes it.
        // Failures go to Crashlytics instead of being thrown.
        try (FileOutputStream out = ctx.openFileOutput(fileName, Context.MODE_APPEND)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static String readFromFile(String fileName, Context ctx) {
        try (InputStream in = ctx.openFileInput(fileName)) {
            return lerTudo(in);
        } catch (Exception e) {
            // A missing or unreadable file reads as an empty string, without any log.
            return "";
        }
    }

    public static String readRawData(Context ctx, int rawRes) {
        try (InputStream in = ctx.getResources().openRawResource(rawRes)) {
            return lerTudo(in);
        } catch (Exception e) {
            // Unlike readFromFile, the failure is logged and null is returned.
            Crashlytics.logException(e);
            return null;
        }
    }

    private static String lerTudo(InputStream in) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        char[] buf = new char[4096];
        int n;
        while ((n = reader.read(buf)) > 0) sb.append(buf, 0, n);
        return sb.toString();
    }

    // ---------------------------------------------------------------- configuração

    public static String getURL(Context ctx) {
        return ctx.getString(R.string.url_servidor);
    }

    public static String getAppKey(Context ctx) {
        return ctx.getString(R.string.app_key);
    }

    public static int getMaxCommRetries(Context ctx) {
        return ctx.getResources().getInteger(R.integer.max_comm_retries);
    }

    public static boolean getPermiteFakeGPS(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.permite_fake_gps);
    }

    public static boolean getCalcularVelocidadeGPS(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.calcular_velocidade_gps);
    }

    public static String getValorConfirmacao(Context ctx) {
        return ctx.getString(R.string.valor_confirmacao);
    }

    public static String getBackendTag(Context ctx) {
        String tag = ctx.getString(R.string.backend_tag);
        // A blank tag is returned as null, so callers need only a null check.
        return ehVazio(tag) ? null : tag;
    }

    public static Boolean isMotoTaxi(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.moto_taxi);
    }

    public static Boolean isTaxiExecutivo(Context ctx) {
        return ctx.getResources().getBoolean(R.bool.taxi_executivo);
    }

    /**
     * Aparelho com root: existe o binário su num dos caminhos usuais.
     */
    public static Boolean verificarRoot(Context ctx) {
        // Checks only whether su exists at these four paths; ctx is not used.
        for (String caminho : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"}) {
            if (new File(caminho).exists()) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- app e aparelho

    public static boolean isRunning(Activity activity) {
        // Null, finishing and destroyed activities all count as not running.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static boolean isInstalled(Context ctx, String pacote) {
        try {
            ctx.getPackageManager().getPackageInfo(pacote, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWazeInstalled(Context ctx) {
        return isInstalled(ctx, "com.waze");
    }

    public static boolean isMapsInstalled(Context ctx) {
        return isInstalled(ctx, "com.google.android.apps.maps");
    }
}
