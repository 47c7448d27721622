/*
 * Plain JUnit checks of Util's pure helpers: Brazilian money formatting and its reverse, the
 * point-in-area test, distance between coordinates, the taximeter fare with a discount, and
 * rejection of impossible positions.
 */
package br.com.solnevik.taxi.drivermachine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.solnevik.taxi.drivermachine.obj.json.DetalhesCorridaJson;

import org.junit.Test;

public class UtilTest {

    @Test
    public void moedaNoFormatoBrasileiroVoltaAoValor() {
        // With an empty symbol no prefix is added; the thousands mark is a dot and the decimal
        // mark is a comma.
        String texto = Util.formatarMoeda(1234.5, "");
        assertEquals("1.234,50", texto);
        // The ride screen reads the field back by dropping "." and turning "," into ".".
        assertEquals(1234.5, Double.parseDouble(texto.replace(".", "").replace(",", ".")), 0.001);
        assertEquals("R$ 0,99", Util.formatarMoeda(0.99, "R$"));
        assertEquals("12.50", Util.formatValue(String.format(Util.getBrasilLocale(), "%1$.2f", 12.5)));
        // formatValue drops the thousands dot and turns the comma into a dot, giving a string that
        // Double.parseDouble accepts.
        assertEquals("1234.50", Util.formatValue("1.234,50"));
    }

    @Test
    public void pontoDentroEForaDaArea() {
        // Corners are {lat, lng}: latitude -30 to -29, longitude -51 to -50. The first point is
        // the centre, the second lies north of the square and the third lies west of it.
        double[][] quadrado = {{-30.0, -51.0}, {-30.0, -50.0}, {-29.0, -50.0}, {-29.0, -51.0}};
        assertTrue(Util.taxistaNaArea(quadrado, new double[]{-29.5, -50.5}));
        assertFalse(Util.taxistaNaArea(quadrado, new double[]{-28.5, -50.5}));
        assertFalse(Util.taxistaNaArea(quadrado, new double[]{-29.5, -51.5}));
        // A null area counts as outside instead of throwing.
        assertFalse(Util.taxistaNaArea(null, new double[]{-29.5, -50.5}));
    }

    @Test
    public void distanciaEmMetros() {
        // One degree of latitude is about 111.2 km; the argument order is (lng1, lng2, lat1, lat2).
        assertEquals(111195, Util.calcularDistanciaMetrosByLongLat(-51, -51, -30, -29), 50);
        assertEquals(0, Util.calcularDistanciaMetrosByLongLat(-51, -51, -30, -30), 0.001);
    }

    @Test
    public void tarifaDoTaximetroEDesconto() {
        DetalhesCorridaJson.TarifaCategoria tarifa = new DetalhesCorridaJson.TarifaCategoria();
        tarifa.setValor_bandeirada(5);
        tarifa.setValor_km(2.5);
        tarifa.setValor_minuto(0.5);
        tarifa.setValor_minuto_parado(0.3);
        // 5 + 4 km x 2.5 + 10 min x 0.5 + 2 min parado x 0.3
        assertEquals(20.6, Util.calcularValorCorrida(4000, 10, 2, tarifa), 0.001);
        assertEquals(0, Util.calcularValorCorrida(4000, 10, 2, null), 0.001);
        // A 10 percent discount on 20 gives 18; a null discount leaves the value unchanged.
        assertEquals(18.0, Util.aplicarDesconto(20, 10.0), 0.001);
        assertEquals(20.0, Util.aplicarDesconto(20, null), 0.001);
    }

    @Test
    public void posicaoInvalida() {
        assertTrue(Util.invalidPosition(0, 0));
        // The longitude is the same as in the valid case; only 95 differs, and it is outside the
        // ±90 range a latitude can take.
        assertTrue(Util.invalidPosition(-51.2, 95));
        assertFalse(Util.invalidPosition(-51.2, -30.0));
    }
}
