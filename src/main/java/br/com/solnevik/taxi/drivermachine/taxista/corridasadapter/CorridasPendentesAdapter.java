package br.com.solnevik.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

/**
 * Unlike the other lists, this row overwrites the address that the base wrote.
 */
public class CorridasPendentesAdapter extends CorridasAdapter {
	private CorridasPendentesObj.CorridaPendenteJson[] corridasPendentes = null;

	public CorridasPendentesAdapter(final Context context, final CorridasPendentesObj.CorridaPendenteJson[] corridasPendentes) {
		super(context);
		this.corridasPendentes = corridasPendentes;
	}

	/**
	 * Returns the number of items in the data set held by the adapter.
	 *
	 * @return int Count of items.
	 */
	@Override
	public int getCount() {
		return corridasPendentes.length;
	}

	@Override
	public Object getItem(final int position) {
		return corridasPendentes[position];
	}

	@Override
	public long getItemId(final int position) {
		// Assumes the id is a numeric string; any other value throws NumberFormatException.
		return Long.parseLong(corridasPendentes[position].getId());
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Recebe o objeto json do registro
		final CorridasPendentesObj.CorridaPendenteJson current = corridasPendentes[position];
		// Personaliza o texto dos campos
		bairro = Util.getSafeString(current.getBairro_partida());
		cidade = Util.getSafeString(current.getNome_cidade_partida());
		endereco = Util.getSafeString(current.getEndereco_partida());
		apelido = Util.getSafeString(current.getApelido_endereco_partida());
		nota = Util.getSafeString(current.getAviso_taxista());
		obs = Util.getSafeString(current.getObservacao());
		// Formata o texto de pagamento
		pagamento = Util.formatTipoPagamento(current.getTipo_pagamento(), current.getNomeEmpresa(), current.getPerc_desconto(), parent.getContext());
		// Desativa o alerta
		alerta = false;
		// Verifica se tem desconto ou bandeira
		final boolean temDesconto = (current.getPerc_desconto() != null) && (current.getPerc_desconto() > 0);
		final boolean temBandeira = !Util.ehVazio(current.getNome_bandeira_chamada());
		if (temDesconto || temBandeira) {
			alerta = true;
		}
		// The base builds the address with the city left out when it matches; the lines below then
		// replace it.
		final View rowView = super.getView(position, convertView, parent);
		// Personaliza o texto do endereço
		final TextView txtEndereco = rowView.findViewById(R.id.txtEndereco);
		// The " - " is always added, even with an empty bairro, and cidade is dropped here.
		String strEndereco = endereco + " - " + bairro;
		// Inclui o apelido, se houver
		if (!Util.ehVazio(apelido)) {
			strEndereco = apelido + ", " + strEndereco;
		}
		txtEndereco.setText(strEndereco);
		// Personaliza o texto da nota
		final TextView txtNota = rowView.findViewById(R.id.txtNota);
		txtNota.setText(nota);
		if (Util.ehVazio(nota)) {
			txtNota.setVisibility(View.GONE);
			rowView.findViewById(R.id.imgNota).setVisibility(View.GONE);
		} else {
			txtNota.setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.imgNota).setVisibility(View.VISIBLE);
		}
		// Personaliza o texto de obs
		final TextView txtObs = rowView.findViewById(R.id.txtObs);
		txtObs.setText(obs);
		if (Util.ehVazio(obs)) {
			txtObs.setVisibility(View.GONE);
			rowView.findViewById(R.id.imgobs).setVisibility(View.GONE);
		} else {
			txtObs.setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.imgobs).setVisibility(View.VISIBLE);
		}
		// Personaliza o texto do pagamento
		final TextView txtPagamento = rowView.findViewById(R.id.txtPagamento);
		if (!Util.ehVazio(pagamento)) {
			txtPagamento.setText(pagamento);
		}
		final int visibilidade = Util.ehVazio(pagamento) ? View.GONE : View.VISIBLE;
		txtPagamento.setVisibility(visibilidade);
		rowView.findViewById(R.id.imgPagamento).setVisibility(visibilidade);
		return rowView;
	}
}
