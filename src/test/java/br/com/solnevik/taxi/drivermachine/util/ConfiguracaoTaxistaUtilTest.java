/*
 * Runs ConfiguracaoTaxistaUtil.forceUpdate against the test dispatch server. On success the
 * callback gets a null message and the driver settings are stored. When the server is set to fail,
 * the callback gets a message and the stored settings stay empty.
 */
package br.com.solnevik.taxi.drivermachine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import br.com.solnevik.taxi.drivermachine.Despacho;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoTaxistaUtilTest {
    private Application app;
    private DispatchServer server;
    /**
     * Filled by the callback: the message it received and whether it ran at all, which is the
     * condition the tests wait on.
     */
    private final String[] erro = new String[1];
    private final boolean[] chamado = new boolean[1];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Despacho.iniciar();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guardaAConfiguracaoDoServidorERespondeNulo() throws Exception {
        ConfiguracaoTaxistaUtil.forceUpdate(app, false, (msg, obj) -> {
            erro[0] = msg;
            chamado[0] = true;
        });
        Despacho.esperar(() -> chamado[0]);

        assertNull(erro[0]);
        ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(app);
        // R$, the panic button flag and area 1 are the values the test server's configuration
        // returns.
        assertEquals("R$", config.getSiglaMoeda());
        assertTrue(config.getExibe_botao_panico());
        assertEquals("1", config.getAreas_bloqueio()[0].getArea_id());
    }

    @Test
    public void servidorComFalhaRespondeComMensagem() throws Exception {
        server.setFalhar(true);
        ConfiguracaoTaxistaUtil.forceUpdate(app, false, (msg, obj) -> {
            erro[0] = msg;
            chamado[0] = true;
        });
        Despacho.esperar(() -> chamado[0]);

        assertFalse(Util.ehVazio(erro[0]));
        // The currency symbol is still empty, which shows the failed call stored nothing.
        assertEquals("", ConfiguracaoTaxistaSetupObj.carregar(app).getSiglaMoeda());
    }
}
