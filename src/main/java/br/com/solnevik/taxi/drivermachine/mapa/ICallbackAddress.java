/*
 * Callback contract through which an EnderecoObj address is handed back to its caller.
 */
package br.com.solnevik.taxi.drivermachine.mapa;

import br.com.solnevik.taxi.drivermachine.obj.telas.EnderecoObj;

public interface ICallbackAddress {
    public void callback(EnderecoObj endereco);
}
