/*
 * Draws small icons over other apps, one per integer id, and runs an action when an icon is tapped
 * or long-pressed. Each start intent carries an id, a drawable and two one-letter action codes.
 * onStartCommand builds a FloatingWidget the first time that id appears, stores it in the static
 * map and adds its view to the window manager. Other code finds a widget through getInstanceFromId
 * and takes it away with doStop, which stops the service once the map is empty; onDestroy removes
 * whatever is left. Taps call back into executar, which opens the main screen, shows the panic
 * toast or sends a panic request with the current position.
 */
package br.com.solnevik.taxi.drivermachine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.AcionarPanicoService;
import br.com.solnevik.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.solnevik.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.util.HashMap;

/**
 * Ícones flutuantes sobre as outras telas, um por id: o toque e o toque longo executam a ação
 * que o intent pede (trazer o app para a frente, avisar do pânico ou acionar o pânico).
 */
public class FloatingWidgetService extends Service {

    /**
     * Extra keys a start intent is read with: the widget id, the drawable resource id and the
     * one-letter codes of the tap and long-press actions.
     */
    public static final String INTENT_FLOATING_WIDGET_ID = "floating_widget_id";
    public static final String INTENT_FLOATING_WIDGET_FOREGROUND = "floating_widget_foreground";
    public static final String INTENT_FLOATING_WIDGET_ON_CLICK_ACTION = "floating_widget_on_click";
    public static final String INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION = "floating_widget_on_long_click";
    public static final String INTENT_FLOATING_WIDGET_SHOW_DISMISS_ACTION = "floating_widget_show_dismiss";

    /**
     * Shared by every instance. All reads and writes here hold the FloatingWidgetService class
     * lock, the same lock the static synchronized getInstanceFromId takes, so starts, lookups and
     * removals never interleave.
     */
    private static final HashMap<Integer, FloatingWidget> widgets = new HashMap<>();
    /** Kept while the reply is on its way: the HTTP client holds the reply handler only weakly. */
    private AcionarPanicoService panicoService;

    /**
     * Maps each action to the one-letter code carried in intent extras: senders put getData() in
     * the intent, and the service turns it back with getEnumData.
     */
    public enum FloatingWidgetActionEnum {
        BRING_APP_TO_FOREGROUND("B"), TOAST_PANICO("T"), PANICO("P");

        private final String data;

        FloatingWidgetActionEnum(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }

        public static FloatingWidgetActionEnum getEnumData(String data) {
            // Linear search over the three values, so "P" gives PANICO; a null or unknown code
            // matches nothing and gives null, which executar treats as no action.
            for (FloatingWidgetActionEnum acao : values()) {
                if (acao.data.equals(data)) return acao;
            }
            return null;
        }
    }

    public static synchronized FloatingWidget getInstanceFromId(int id) {
        return widgets.get(id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // An intent without the id extra lands on id 0.
            int id = intent.getIntExtra(INTENT_FLOATING_WIDGET_ID, 0);
            synchronized (FloatingWidgetService.class) {
                // A repeated start for an id already showing is ignored, even if it names another
                // image or other actions; the old widget has to go through doStop first.
                if (!widgets.containsKey(id)) {
                    // Without a foreground extra the launcher icon is used; a missing or unknown
                    // action code becomes null, so that gesture does nothing.
                    FloatingWidget widget = new FloatingWidget(id,
                            intent.getIntExtra(INTENT_FLOATING_WIDGET_FOREGROUND, R.drawable.ic_launcher),
                            FloatingWidgetActionEnum.getEnumData(intent.getStringExtra(INTENT_FLOATING_WIDGET_ON_CLICK_ACTION)),
                            FloatingWidgetActionEnum.getEnumData(intent.getStringExtra(INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION)));
                    widgets.put(id, widget);
                    widget.mostrar();
                }
            }
        }
        // If the system kills the process the service is not restarted, and the icons stay gone
        // until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (FloatingWidgetService.class) {
            // Every view is taken off the window manager before the map is cleared, so no overlay
            // outlives the service.
            for (FloatingWidget widget : widgets.values()) widget.remover();
            widgets.clear();
        }
        super.onDestroy();
    }

    /**
     * Executa a ação do ícone.
     */
    void executar(FloatingWidgetActionEnum acao) {
        if (acao == null) return;
        switch (acao) {
            case BRING_APP_TO_FOREGROUND:
                // Same action and category as the launcher icon; FLAG_ACTIVITY_NEW_TASK is
                // required because the start comes from a Service context.
                Intent intent = new Intent(this, MainTaxistaActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case TOAST_PANICO:
                Toast.makeText(this, R.string.toastPanico, Toast.LENGTH_LONG).show();
                break;
            case PANICO:
                GPSDataObj pos = LocationGooglePlayRetriever.getInstance(this).getCurrentGPSData();
                AcionarPanicoService.AcionarPanicoObj obj = new AcionarPanicoService.AcionarPanicoObj();
                obj.setTaxista_id(TaxiSetupObj.carregar(this).getTaxistaID());
                obj.setLat(pos.getLatitude());
                obj.setLng(pos.getLongitude());
                // The reply handler does nothing, and the toast below appears as soon as the
                // request is handed to enviar, not when the server answers.
                panicoService = new AcionarPanicoService(this, (message, resposta) -> { });
                panicoService.enviar(obj);
                Toast.makeText(this, R.string.panicoAcionado, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Um ícone flutuante.
     */
    public class FloatingWidget {
        private final int id;
        private final ImageView view;

        FloatingWidget(int id, int imagem, final FloatingWidgetActionEnum onClick, final FloatingWidgetActionEnum onLongClick) {
            this.id = id;
            view = new ImageView(FloatingWidgetService.this);
            view.setImageResource(imagem);
            view.setOnClickListener(v -> executar(onClick));
            view.setOnLongClickListener(v -> {
                executar(onLongClick);
                // Returning true consumes the long press. With no long-press action it returns
                // false, and Android then still runs the tap action when the finger lifts.
                return onLongClick != null;
            });
        }

        public View getView() {
            return view;
        }

        void mostrar() {
            // TYPE_APPLICATION_OVERLAY from Android 8.0 and TYPE_PHONE before it;
            // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // With TOP|START gravity, params.x and params.y are offsets from the top-left corner,
            // which is what the drag math adds to.
            params.gravity = Gravity.TOP | Gravity.START;
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Arrastar move o ícone; um toque curto continua sendo um clique.
            view.setOnTouchListener(new View.OnTouchListener() {
                private float inicioX, inicioY;
                private int origemX, origemY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        inicioX = event.getRawX();
                        inicioY = event.getRawY();
                        origemX = params.x;
                        origemY = params.y;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // New position is the starting position plus the finger's travel. Example:
                        // window at (100, 200), finger down at (150, 260) and now at (180, 240),
                        // so x = 130 and y = 180.
                        params.x = origemX + (int) (event.getRawX() - inicioX);
                        params.y = origemY + (int) (event.getRawY() - inicioY);
                        wm.updateViewLayout(view, params);
                    }
                    // Returning false leaves every event to the view's own click and long-click
                    // handling.
                    return false;
                }
            });
            wm.addView(view, params);
        }

        void remover() {
            // removeView throws when the view is not attached; swallowing the exception makes a
            // repeated or late removal harmless.
            try {
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(view);
            } catch (Exception ignored) {
            }
        }

        /**
         * Tira este ícone; sem ícones, o serviço para.
         */
        public void doStop() {
            synchronized (FloatingWidgetService.class) {
                widgets.remove(id);
                remover();
                // stopSelf leads to onDestroy, which then finds an empty map.
                if (widgets.isEmpty()) stopSelf();
            }
        }
    }
}
