/*
 * Prepares a TLS context that leaves out SSL protocols, after first asking Google Play services to
 * update the security provider. Every CoreCommJ constructor calls doFix, and the handler calls it
 * again after a TLS failure. Because the state is static, the provider install and context
 * creation repeat only until one init succeeds, while the engine and its protocol filtering are
 * redone on every call. needRestart records whether Play services threw on the most recent call.
 */
package br.com.solnevik.taxi.drivermachine.servico.core;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class BugFixerSSLPriorAndroid6 {

	private static SSLContext sslContext;
	private static SSLEngine engine;
	private static boolean initSuccess;
	private static boolean needRestart;

	private static final String TLS_V12     = "TLSv1.2";
	private static final String TLS_V11     = "TLSv1.1";
	private static final String TLS_V1      = "TLSv1";

	/**
	 * Stays true until a later call completes without a Play services exception.
	 */
	public static boolean getNeedRestart(){
		return needRestart;
	}

	/**
	 * Retorna true se o contexto SSL (TLS 1.2, 1.1 ou 1) foi inicializado
	 */
	public static boolean doFix(Context context) {

		try {

			if(!initSuccess){

				// May throw either of the Play services exceptions caught below, which skips the
				// whole setup for this call.
				ProviderInstaller.installIfNeeded(context);

				try {

					// Falls back from TLS 1.2 to 1.1 to 1 when the platform lacks a protocol name.
					sslContext = SSLContext.getInstance(TLS_V12);

				} catch (NoSuchAlgorithmException e) {

					try {

						sslContext = SSLContext.getInstance(TLS_V11);

					} catch (NoSuchAlgorithmException e1) {

						try {

							sslContext = SSLContext.getInstance(TLS_V1);

						} catch (NoSuchAlgorithmException e2) {}
					}
				}
			}

			try {
				// Null managers and a null random source select the platform defaults. initSuccess
				// becomes true only here, so later calls skip the provider install.
				sslContext.init(null, null, null);
				initSuccess = true;

			} catch (KeyManagementException e) {}

			List<String> list = new ArrayList<>();

			engine  = sslContext.createSSLEngine();
			String[] enableProtocols = engine.getEnabledProtocols();

			// Keeps each enabled protocol whose name does not start with SSL. Example: SSLv3,
			// TLSv1, TLSv1.2 becomes TLSv1, TLSv1.2.
			for(String s : enableProtocols){
				if(!s.startsWith("SSL")){
					list.add(s);
				}
			}

			String[] array = new String[list.size()];
			list.toArray(array);

			engine.setEnabledProtocols(array);

			needRestart = false;

		} catch (GooglePlayServicesRepairableException g) {

			needRestart = true;
            Crashlytics.logException(g);

		} catch (GooglePlayServicesNotAvailableException g) {

			needRestart = true;
            Crashlytics.logException(g);
		}

		// True if any call so far initialised the context, not only this one.
		return initSuccess;
	}
	
}
