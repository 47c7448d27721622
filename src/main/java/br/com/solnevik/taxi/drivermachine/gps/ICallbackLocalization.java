/*
 * Receives each GPSDataObj reading; implementers must also be Serializable.
 */
package br.com.solnevik.taxi.drivermachine.gps;

import java.io.Serializable;

public interface ICallbackLocalization extends Serializable {
	void measurementTaken(GPSDataObj leitura);
}
