/*
 * Declares no fields or methods of its own, so everything an instance holds comes from DefaultObj.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;

/**
 * Resposta da autorização pendente.
 */
public class DetalhesCorridaClienteObj extends DefaultObj {

    private static final long serialVersionUID = 2860491011776280968L;

    public DetalhesCorridaClienteObj() {
    }
}
