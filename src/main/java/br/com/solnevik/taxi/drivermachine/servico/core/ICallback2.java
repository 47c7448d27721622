/*
 * Also learns whether the message came from a transport failure; the handler never shows dialogs
 * for it.
 */
package br.com.solnevik.taxi.drivermachine.servico.core;

import java.io.Serializable;

public interface ICallback2 extends BaseCallback {
    void callback(String mensagem, Serializable retorno, boolean erroComunicacao);
}
