/*
 * Adapter for available rides. It copies each ride's departure address, note, observation and
 * formatted payment into the base fields and lets CorridasAdapter build the row. It marks the row
 * for the yellow alert background when the ride has a discount or a bandeira name.
 */
package br.com.solnevik.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.solnevik.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

public class CorridasDisponiveisAdapter extends CorridasAdapter {
	/**
	 * Indexed directly by position in getCount, getItem and getItemId, so it must be non-null.
	 */
	private CorridasDisponiveisObj.CorridaJson[] corridasDisponiveis = null;

	public CorridasDisponiveisAdapter(final Context context, final CorridasDisponiveisObj.CorridaJson[] corridasDisponiveis) {
		super(context);
		this.corridasDisponiveis = corridasDisponiveis;
	}

	/**
	 * Returns the number of items in the data set held by the adapter.
	 *
	 * @return int Count of items.
	 */
	@Override
	public int getCount() {
		return corridasDisponiveis.length;
	}

	@Override
	public Object getItem(final int position) {
		return corridasDisponiveis[position];
	}

	@Override
	public long getItemId(final int position) {
		// The JSON id is a string. One that is not a whole number throws NumberFormatException
		// here.
		return Long.parseLong(corridasDisponiveis[position].getId());
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Reinicia as variaveis
		bairro = "";
		endereco = "";
		nota = "";
		obs = "";
		pagamento = "";
		// Desativa o alerta
		alerta = false;
		// The fields are reassigned from this ride, so no value from the previously drawn row
		// carries over.
		final CorridasDisponiveisObj.CorridaJson current = corridasDisponiveis[position];
		bairro = Util.getSafeString(current.getBairro_partida());
		cidade = Util.getSafeString(current.getNome_cidade_partida());
		endereco = Util.getSafeString(current.getEndereco_partida());
		apelido = Util.getSafeString(current.getApelido_endereco_partida());
		nota = Util.getSafeString(current.getAviso_taxista());
		obs = Util.getSafeString(current.getObservacao());
		// Formata o texto de pagamento
		pagamento = Util.formatTipoPagamento(current.getTipo_pagamento(), current.getNomeEmpresa(), current.getPerc_desconto(), parent.getContext());
		// Verifica se tem desconto ou bandeira
		final boolean temDesconto = (current.getPerc_desconto() != null) && (current.getPerc_desconto() > 0);
		final boolean temBandeira = !Util.ehVazio(current.getNome_bandeira_chamada());
		if (temDesconto || temBandeira) {
			alerta = true;
		}
		// Called last because the base reads the fields set above.
		return super.getView(position, convertView, parent);
	}
}
