/*
 * Marker type accepted by CoreCommJ; the response handler casts it to ICallback or ICallback2.
 */
package br.com.solnevik.taxi.drivermachine.servico.core;

public interface BaseCallback {
}
