/*
 * Sends a driver's request and payment filters plus a maximum discount to the server, and parses
 * the reply into the same FiltrosObj type. enviar stores the caller's FiltrosObj in objeto, fills
 * its identity fields from locally saved configuration, then hands off to the base class.
 * prepareToSend builds the form parameters from objeto, and prepareToReceive replaces objeto with
 * the parsed response. The constructor switches on both forced retry and progress display.
 */
package br.com.solnevik.taxi.drivermachine.servico;

import android.content.Context;

import br.com.solnevik.taxi.drivermachine.obj.DefaultObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.FiltroTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.solnevik.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.solnevik.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SalvarFiltrosService extends CoreCommJ {

	private static final String URL = "taxista/salvarFiltros";

	private static final String TAXISTA_ID = "taxista_id";
	private static final String USER_ID = "user_id";

	private static final String FILTRO_TAXISTA = "filtros_solicitacao";
	private static final String FILTRO_PAGAMENTO = "filtros_pagamento";
	private static final String DESCONTO_MAXIMO = "desconto_maximo";
	private FiltrosObj objeto;

	public SalvarFiltrosService(Context context, ICallback callback) {
		super(context, callback, URL, false);

		setForceRetry(true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String response) {
		Gson g = new Gson();
		objeto = g.fromJson(response, FiltrosObj.class);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson g = new Gson();
		Map<String, Object> params = new HashMap<String, Object>();

		// prepareToSend dereferences objeto, so it relies on enviar having stored the filters
		// first; a null objeto throws NullPointerException here.
		addParam(params, TAXISTA_ID, objeto.getTaxista_id());
		addParam(params, USER_ID, objeto.getUser_id());

		// Each filter array is turned into JSON text by Gson and sent as one string parameter, not
		// as separate form fields.
		addParam(params, FILTRO_TAXISTA, g.toJson(objeto.getFiltros_solicitacao()));
		addParam(params, FILTRO_PAGAMENTO, g.toJson(objeto.getFiltros_pagamento()));
		addParam(params, DESCONTO_MAXIMO, objeto.getDesconto_maximo());

		return params;
	}

	@Override
	public boolean enviar(DefaultObj object) {
		// Passing any other DefaultObj subtype makes this cast throw ClassCastException.
		objeto = (FiltrosObj) object;

		FcmConfigObj fcm = FcmConfigObj.carregar(ctx);
		TaxiSetupObj taxi = TaxiSetupObj.carregar(ctx);

		// Any user_id or taxista_id the caller set is overwritten: user_id takes the stored FCM
		// token and taxista_id the saved driver ID. Only the filters and the discount come from
		// the caller.
		objeto.setUser_id(fcm.getToken());
		objeto.setTaxista_id(taxi.getTaxistaID());

		return super.enviar();
	}

	/**
	 * Serves as both the request payload and the response model. desconto_maximo is a boxed
	 * Integer, so it may be null.
	 */
	public static class FiltrosObj extends DefaultObj {

		private String taxista_id;
		private String user_id;

		private FiltroTaxistaObj[] filtros_solicitacao;
		private FiltroTaxistaObj[] filtros_pagamento;
		private Integer desconto_maximo;

		public String getTaxista_id() {
			return taxista_id;
		}

		public void setTaxista_id(String taxista_id) {
			this.taxista_id = taxista_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public FiltroTaxistaObj[] getFiltros_solicitacao() {
			return filtros_solicitacao;
		}

		public void setFiltros_solicitacao(FiltroTaxistaObj[] filtros_solicitacao) {
			this.filtros_solicitacao = filtros_solicitacao;
		}

		public FiltroTaxistaObj[] getFiltros_pagamento() {
			return filtros_pagamento;
		}

		public void setFiltros_pagamento(FiltroTaxistaObj[] filtros_pagamento) {
			this.filtros_pagamento = filtros_pagamento;
		}

		public Integer getDesconto_maximo() {
			return desconto_maximo;
		}

		public void setDesconto_maximo(Integer desconto_maximo) {
			this.desconto_maximo = desconto_maximo;
		}

	}

}
