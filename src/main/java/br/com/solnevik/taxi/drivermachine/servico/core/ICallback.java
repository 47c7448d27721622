/*
 * Receives the error message, null when absent or already shown, and the parsed reply.
 */
package br.com.solnevik.taxi.drivermachine.servico.core;

import java.io.Serializable;

public interface ICallback extends BaseCallback {
    void callback(String mensagem, Serializable retorno);
}
