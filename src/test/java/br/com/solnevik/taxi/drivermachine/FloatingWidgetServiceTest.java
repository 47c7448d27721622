/*
 * Drives the floating widget service under Robolectric against the local dispatch server. Each
 * test starts the service with an intent naming a widget ID and its tap actions, finds the widget
 * by that ID and taps it. It then checks the toast, the recorded dispatch request or the screen
 * started. The session from Despacho.logar supplies taxista ID 7 to any request.
 */
package br.com.solnevik.taxi.drivermachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import br.com.solnevik.taxi.drivermachine.gps.GPSDataObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetServiceTest {
    private Application app;
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Despacho.iniciar();
        Despacho.logar(app);
    }

    @After
    public void tearDown() {
        // Every test starts its own server on the same fixed port, so each one is stopped here
        // before the next setUp starts another.
        server.stop();
    }

    @Test
    public void botaoDePanicoAvisaNoToqueEAcionaNoToqueLongo() throws Exception {
        // GPSDataObj takes longitude, then latitude: the panic request below must report lat
        // -30.0277, the second argument.
        UltimaPosicaoSetupObj.carregar(app).salvarLocalizacao(app, new GPSDataObj(-51.2287, -30.0277));
        // As the ride screens ask for the in-app panic button.
        Intent intent = new Intent(app, FloatingWidgetService.class);
        intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ID, ControllerActivity.FLOATING_ALERT_WIDGET_ID);
        intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_FOREGROUND, R.drawable.warning_icon);
        intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_CLICK_ACTION, FloatingWidgetService.FloatingWidgetActionEnum.TOAST_PANICO.getData());
        intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION, FloatingWidgetService.FloatingWidgetActionEnum.PANICO.getData());
        // Once startCommand has run, the widget can be looked up by its ID, which the next line
        // relies on.
        Robolectric.buildService(FloatingWidgetService.class, intent).create().startCommand(0, 1);

        FloatingWidgetService.FloatingWidget widget = FloatingWidgetService.getInstanceFromId(ControllerActivity.FLOATING_ALERT_WIDGET_ID);
        // A plain tap only shows the panic hint, and the zero count shows that no alarm reached
        // the server.
        widget.getView().performClick();
        assertEquals(app.getString(R.string.toastPanico), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Despacho.pedidos(server, "taxista/panico").size());

        widget.getView().performLongClick();
        // The long tap sends in the background, so the looper is run until exactly one panic
        // request is recorded.
        Despacho.esperar(() -> Despacho.pedidos(server, "taxista/panico").size() == 1);
        DispatchServer.Pedido panico = Despacho.pedidos(server, "taxista/panico").get(0);
        assertEquals("7", panico.params.get("taxista_id"));
        assertEquals("-30.0277", panico.params.get("lat"));

        // limparEstado does not reset FloatingWidgetService's ID lookup, so the widget must be
        // stopped here or later tests would still find it.
        widget.doStop();
        assertNull(FloatingWidgetService.getInstanceFromId(ControllerActivity.FLOATING_ALERT_WIDGET_ID));
    }

    @Test
    public void iconeForaDoAppTrazOAppDeVolta() {
        Intent intent = new Intent(app, FloatingWidgetService.class);
        intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ID, ControllerActivity.FLOATING_ICON_WIDGET_ID);
        intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_CLICK_ACTION, FloatingWidgetService.FloatingWidgetActionEnum.BRING_APP_TO_FOREGROUND.getData());
        FloatingWidgetService service = Robolectric.buildService(FloatingWidgetService.class, intent).create().startCommand(0, 1).get();

        // The started main screen is recorded on the service's shadow, because the service's
        // context starts it.
        FloatingWidgetService.getInstanceFromId(ControllerActivity.FLOATING_ICON_WIDGET_ID).getView().performClick();
        Intent principal = org.robolectric.Shadows.shadowOf(service).getNextStartedActivity();
        assertEquals(br.com.solnevik.taxi.drivermachine.taxista.MainTaxistaActivity.class.getName(), principal.getComponent().getClassName());
        // Stopped for the same reason as in the panic test: the ID lookup survives between tests.
        FloatingWidgetService.getInstanceFromId(ControllerActivity.FLOATING_ICON_WIDGET_ID).doStop();
    }
}
