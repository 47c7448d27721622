/*
 * Base list adapter for ride rows. createAdapter chooses a subclass from the runtime type of the
 * array it receives. Before calling getView here, each subclass copies one ride's values into the
 * protected fields. getView then builds the address line, shows or hides the note, payment and
 * observation lines, and picks the row background from alerta. The fields are shared per-adapter
 * state that is overwritten for every row, so subclasses must fill them before delegating.
 */
package br.com.solnevik.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.solnevik.taxi.drivermachine.R;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.solnevik.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.solnevik.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

import java.io.Serializable;

public abstract class CorridasAdapter extends BaseAdapter {
	protected String bairro = "";
	protected String cidade = "";
	protected String endereco = "";
	protected String apelido = "";
	protected String nota = "";
	protected String pagamento = "";
	protected String obs = "";
	/**
	 * Loaded once in the constructor. Rows whose city matches it, ignoring case, omit the city
	 * from the address.
	 */
	protected String nome_cidade_bandeira = "";
	protected boolean alerta = false;
	protected LayoutInflater mInflater;

	public CorridasAdapter(final Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		nome_cidade_bandeira = ConfiguracaoTaxistaSetupObj.carregar(context).getNomeCidadeBandeira();
	}

	public static CorridasAdapter createAdapter(final Context context, final Serializable array) {
		// Any array that is neither of the first two types, including null, falls to the last
		// branch. There, an array of another type throws ClassCastException.
		if (array instanceof CorridasDisponiveisObj.CorridaJson[]) {
			return new CorridasDisponiveisAdapter(context, (CorridasDisponiveisObj.CorridaJson[]) array);
		} else if (array instanceof CorridasPendentesObj.CorridaPendenteJson[]) {
			return new CorridasPendentesAdapter(context, (CorridasPendentesObj.CorridaPendenteJson[]) array);
		} else {
			return new CorridasProgramadasAdapter(context, (CorridasProgramadasObj.CorridaProgramadaJson[]) array);
		}
	}

	/**
	 * Overridable so a subclass can use its own row layout. Passing false inflates with the
	 * parent's layout params without attaching the row.
	 */
	protected View getRowView(final ViewGroup parent) {
		return mInflater.inflate(R.layout.corrida_taxista_row, parent, false);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View rowView;
		// Recycled rows keep their previous texts and visibilities, which is why every block below
		// sets visibility in both directions.
		if (convertView == null) {
			rowView = getRowView(parent);
		} else {
			rowView = convertView;
		}
		// Personaliza o texto do endereço
		final TextView txtEndereco = rowView.findViewById(R.id.txtEndereco);
		String strEndereco;
		// Se não tiver bairro, não mostra o traço, simplesmente o endereço
		if (Util.ehVazio(bairro)) {
			strEndereco = endereco;
		} else {
			strEndereco = endereco + " - " + bairro;
		}
		// Inclui a cidade, se houver
		if (!Util.ehVazio(cidade) && !cidade.equalsIgnoreCase(nome_cidade_bandeira)) {
			strEndereco += ", " + cidade;
		}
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
		// Personaliza o texto do pagamento
		final TextView txtPagamento = rowView.findViewById(R.id.txtPagamento);
		// Stale payment text on a recycled row is left in place when pagamento is empty, but the
		// line below hides it.
		if (!Util.ehVazio(pagamento)) {
			txtPagamento.setText(pagamento);
		}
		final int visibilidade = Util.ehVazio(pagamento) ? View.GONE : View.VISIBLE;
		txtPagamento.setVisibility(visibilidade);
		rowView.findViewById(R.id.imgPagamento).setVisibility(visibilidade);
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
		// A recycled row that had the yellow background goes back to the row's white one.
		if (alerta) {
			rowView.findViewById(R.id.layCorridaTaxistaRow).setBackgroundResource(R.drawable.racelistboxyellowxml);
		} else {
			rowView.findViewById(R.id.layCorridaTaxistaRow).setBackgroundColor(Color.WHITE);
		}
		return rowView;
	}

	/**
	 * Returns the number of items in the data set held by the adapter.
	 *
	 * @return int Count of items.
	 */
	@Override
	public int getCount() {
		// The base reports an empty list. Each subclass replaces this and the next two methods
		// with reads from its own array.
		return 0;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}
}
