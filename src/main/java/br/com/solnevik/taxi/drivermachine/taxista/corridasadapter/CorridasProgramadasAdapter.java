package br.com.solnevik.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

/**
 * Scheduled rides use their own row layout, which has the agenda fields.
 */
public class CorridasProgramadasAdapter extends CorridasAdapter {
	private CorridasProgramadasObj.CorridaProgramadaJson[] corridasProgramadas = null;

	public CorridasProgramadasAdapter(final Context context, final CorridasProgramadasObj.CorridaProgramadaJson[] corridasProgramadas) {
		super(context);
		this.corridasProgramadas = corridasProgramadas;
	}

	/**
	 * Returns the number of items in the data set held by the adapter.
	 *
	 * @return int Count of items.
	 */
	@Override
	public int getCount() {
		return corridasProgramadas.length;
	}

	@Override
	public Object getItem(final int position) {
		return corridasProgramadas[position];
	}

	@Override
	public long getItemId(final int position) {
		// Assumes the id is a numeric string; any other value throws NumberFormatException.
		return Long.parseLong(corridasProgramadas[position].getId());
	}

	@Override
	protected View getRowView(final ViewGroup parent) {
		return mInflater.inflate(R.layout.corrida_programada_taxista_row, parent, false);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Reinicia as variaveis
		bairro = "";
		endereco = "";
		nota = "";
		obs = "";
		pagamento = "";
		String agenda, data, hora, antecedencia;
		// Inicializa o apelido
		apelido = "";
		// Inicializa o alerta
		alerta = false;
		final CorridasProgramadasObj.CorridaProgramadaJson current = corridasProgramadas[position];
		// Personaliza o texto dos campos
		bairro = Util.getSafeString(current.getBairro_partida());
		cidade = Util.getSafeString(current.getNome_cidade_partida());
		apelido = Util.getSafeString(current.getApelido_endereco_partida());
		endereco = Util.getSafeString(current.getEndereco_partida());
		nota = Util.getSafeString(current.getAviso_taxista());
		obs = Util.getSafeString(current.getObservacao());
		data = Util.getSafeString(current.getData());
		hora = Util.getSafeString(current.getHora());
		antecedencia = Util.getSafeString(current.getAntecedencia());
		// Formata o texto de pagamento
		pagamento = Util.formatTipoPagamento(current.getTipo_pagamento(), current.getNomeEmpresa(), current.getPerc_desconto(), parent.getContext());
		// Mostra o alerta se houver desconto
		if (current.getPerc_desconto() != null && current.getPerc_desconto() > 0) {
			alerta = true;
		}
		final View rowView = super.getView(position, convertView, parent);
		// Personaliza o texto da data e hora caso possua
		final TextView txtAgenda = rowView.findViewById(R.id.txtAgenda);
		// hora is expected as "HH:MM" or longer, e.g. "14:30" gives "14h30"; a shorter or empty
		// hora is shown as it is.
		agenda = Util.getDataFormatada(data) + " - " + (hora.length() < 5 ? hora : hora.substring(0, 2) + "h" + hora.substring(3, 5)) + "  (" + txtAgenda.getContext().getResources().getString(R.string.abvantecedencia) + " "
				+ antecedencia + " "
				+ txtAgenda.getContext().getResources().getString(R.string.min) + ")";
		txtAgenda.setText(agenda);
		// The line is hidden only when both data and hora are empty.
		if (Util.ehVazio(data + hora)) {
			txtAgenda.setVisibility(View.GONE);
			rowView.findViewById(R.id.imgAgenda).setVisibility(View.GONE);
		} else {
			txtAgenda.setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.imgAgenda).setVisibility(View.VISIBLE);
		}
		return rowView;
	}
}
