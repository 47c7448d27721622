/*
 * Holds the driver's current ride as one process-wide object, built from SHARED_PREFS on the first
 * carregar call. All changes to the ride go through setCorrida. It fills in a missing ride, status
 * or address, then rebuilds solicitacao so that its status is the same object as corrida's, and
 * the getters at the end read corrida directly. updateFromDetalhesCorrida,
 * updateFromRegistroCorrida and apagar change memory and then call salvar. salvar writes the ride,
 * flags and timestamp, then the record through salvarRegistro and the distances through
 * salvarDistancias. houveModificacao lives only in memory.
 */
package br.com.solnevik.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.solnevik.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.solnevik.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.solnevik.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.solnevik.taxi.drivermachine.obj.json.RegistroCorridaObj;
import br.com.solnevik.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.solnevik.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

/**
 * Corrida atual do taxista, guardada em SHARED_PREFS. A corrida e o seu status nunca são nulos,
 * nem depois de apagar.
 */
public class SolicitacaoSetupObj {
    /**
     * A lazy singleton: only the first Context given to carregar is used to read preferences.
     */
    private static SolicitacaoSetupObj instance = null;

    /**
     * corrida is the part that gets saved. solicitacao is a second object over it that holds the
     * same status reference and is rebuilt on every setCorrida call.
     */
    private DetalhesCorridaJson corrida;
    private SolicitarTaxiObj solicitacao;
    private RegistroCorridaObj registroCorrida;
    private String km;
    private String sec;
    /**
     * Saved and reloaded with the ride, and reset to 0 by apagar. Otherwise only
     * setTimestampSolicitacao changes it.
     */
    private long timestampSolicitacao;
    private boolean passou_arredores_local;
    private boolean canceladaPeloCliente;
    /**
     * Memory only: carregar never reads it and salvar never writes it, so it is false after each
     * process start.
     */
    private boolean houveModificacao;

    private SolicitacaoSetupObj() {
    }

    /**
     * synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized SolicitacaoSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new SolicitacaoSetupObj();
            SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // A missing key gives null, which setCorrida replaces with an empty ride, so corrida
            // and its status are never null after loading.
            instance.setCorrida(gson.fromJson(sp.getString("Solicitacao_corrida", null), DetalhesCorridaJson.class));
            // Stays null when nothing was saved, and also when the text "null" was saved, since
            // Gson parses that back to null.
            instance.registroCorrida = gson.fromJson(sp.getString("Solicitacao_registro", null), RegistroCorridaObj.class);
            // km and sec default to the string "0", the same value apagar resets them to.
            instance.km = sp.getString("Solicitacao_km", "0");
            instance.sec = sp.getString("Solicitacao_sec", "0");
            instance.timestampSolicitacao = sp.getLong("Solicitacao_timestamp", 0);
            instance.passou_arredores_local = sp.getBoolean("Solicitacao_passouArredores", false);
            instance.canceladaPeloCliente = sp.getBoolean("Solicitacao_canceladaPeloCliente", false);
        }
        return instance;
    }

    /**
     * Passa a guardar a corrida dada, completando o que faltar para que nada seja nulo.
     */
    private void setCorrida(DetalhesCorridaJson nova) {
        // Example: loading with no saved ride creates a new DetalhesCorridaJson. Its status and
        // address are then created empty, and solicitacao takes that ride's id and that empty
        // status.
        corrida = nova == null ? new DetalhesCorridaJson() : nova;
        if (corrida.getStatus_solicitacao() == null) {
            corrida.setStatus_solicitacao(new SolicitarTaxiObj.StatusSolicitacaoObj());
        }
        if (corrida.getEndereco() == null) {
            corrida.setEndereco(new DetalhesCorridaJson.EnderecoCorridaJson());
        }
        // A new SolicitarTaxiObj is created each time, so a reference kept from an earlier
        // getSolicitacao() call no longer follows the current ride after setCorrida.
        solicitacao = new SolicitarTaxiObj();
        solicitacao.setId(corrida.getId());
        // This shares the status object rather than copying it, so changes made through
        // getSolicitacao().getStatusSolicitacao() also change corrida's status.
        solicitacao.setStatus_solicitacao(corrida.getStatus_solicitacao());
    }

    public void salvar(Context context) {
        // O status pode ter sido trocado em getSolicitacao(); a corrida guarda o atual.
        corrida.setStatus_solicitacao(solicitacao.getStatusSolicitacao());
        SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        // Gson writes corrida, with its nested status and address, as one JSON string.
        edit.putString("Solicitacao_corrida", new Gson().toJson(corrida));
        edit.putLong("Solicitacao_timestamp", timestampSolicitacao);
        edit.putBoolean("Solicitacao_passouArredores", passou_arredores_local);
        edit.putBoolean("Solicitacao_canceladaPeloCliente", canceladaPeloCliente);
        edit.commit();
        // The ride, the record and the distances are written in that order as three separate
        // commits.
        salvarRegistro(context);
        salvarDistancias(context);
    }

    /**
     * Can be called alone to save only the record. A null record is written as the text "null".
     */
    public void salvarRegistro(Context context) {
        context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putString("Solicitacao_registro", new Gson().toJson(registroCorrida)).commit();
    }

    /**
     * Saves only km and sec, so distance updates can be stored without rewriting the whole ride.
     */
    public void salvarDistancias(Context context) {
        context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putString("Solicitacao_km", km).putString("Solicitacao_sec", sec).commit();
    }

    /**
     * Esquece a corrida; o que fica é uma corrida vazia.
     */
    public void apagar(Context context) {
        // setCorrida(null) installs an empty ride instead of leaving null, so getters such as
        // getNome and getEndereco keep working after apagar.
        setCorrida(null);
        registroCorrida = null;
        km = "0";
        sec = "0";
        timestampSolicitacao = 0;
        passou_arredores_local = false;
        canceladaPeloCliente = false;
        // Writes the empty state so the reset survives a restart. houveModificacao is left as it
        // is.
        salvar(context);
    }

    /**
     * Replaces the ride and clears the record and both flags, but keeps km, sec and the timestamp.
     * Passing null gives the same empty ride that apagar leaves.
     */
    public void updateFromDetalhesCorrida(Context context, DetalhesCorridaJson detalhes) {
        setCorrida(detalhes);
        registroCorrida = null;
        passou_arredores_local = false;
        canceladaPeloCliente = false;
        salvar(context);
    }

    public void updateFromRegistroCorrida(Context context, RegistrarEventoCorridaTaxistaObj.RegistrarEventoCorridaTaxistaJson registro) {
        // Returns without saving when there is no registration or it carries no status block.
        if (registro == null || registro.getStatus_solicitacao() == null) return;
        // Copies into the existing status object field by field instead of replacing it, so
        // corrida, solicitacao and any caller holding that status all see the new values.
        SolicitarTaxiObj.StatusSolicitacaoObj st = solicitacao.getStatusSolicitacao();
        st.setStatus(registro.getStatus_solicitacao().getStatus());
        st.setNome(registro.getStatus_solicitacao().getNome());
        st.setMensagem_cliente(registro.getStatus_solicitacao().getMensagem_cliente());
        salvar(context);
    }

    /**
     * Gives the clock time at the moment of the call. It does not read the saved
     * timestampSolicitacao.
     */
    public static long getHoraSolicitacao() {
        return System.currentTimeMillis();
    }

    public boolean isOrderAccepted() {
        // First requires a ride id that Util.ehVazio does not treat as empty, then an accepted or
        // in-progress status. The status is read from solicitacao, which shares corrida's status
        // object, so updates from updateFromRegistroCorrida show up here at once.
        return !Util.ehVazio(getSolicitacaoID()) && isOrderAccepted(solicitacao.getStatusSolicitacao().getStatus());
    }

    /**
     * Aceita ou em andamento.
     */
    public boolean isOrderAccepted(String status) {
        // equals is called on the enum's data rather than on status, so a null status does not
        // throw here.
        return StatusSolicitacaoEnum.ACEITO.getData().equals(status) || StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(status);
    }

    public String getSolicitacaoID() {
        return solicitacao.getId();
    }

    /**
     * Returns the live object, not a copy, so changing its status changes what salvar writes into
     * corrida.
     */
    public SolicitarTaxiObj getSolicitacao() {
        return solicitacao;
    }

    public boolean getHouveModificacao() {
        return houveModificacao;
    }

    /**
     * Sets the flag in memory only. clearHouveModificacao resets it, and neither method saves.
     */
    public void setHouveModificacao() {
        houveModificacao = true;
    }

    public void clearHouveModificacao() {
        houveModificacao = false;
    }

    public RegistroCorridaObj getRegistroCorrida() {
        return registroCorrida;
    }

    public void setRegistroCorrida(RegistroCorridaObj registroCorrida) {
        // Kept in memory only until salvarRegistro or salvar is called.
        this.registroCorrida = registroCorrida;
    }

    public boolean getPassou_arredores_local() {
        return passou_arredores_local;
    }

    public void setPassou_arredores_local(boolean passou_arredores_local) {
        this.passou_arredores_local = passou_arredores_local;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    public void setTimestampSolicitacao(long timestampSolicitacao) {
        this.timestampSolicitacao = timestampSolicitacao;
    }

    public boolean getCanceladaPeloCliente() {
        return canceladaPeloCliente;
    }

    public void setCanceladaPeloCliente(boolean canceladaPeloCliente) {
        this.canceladaPeloCliente = canceladaPeloCliente;
    }

    // ---------------------------------------------------------------- dados da corrida

    public DetalhesCorridaJson.EnderecoCorridaJson getEndereco() {
        // Because setCorrida fills in a missing address, this returns an empty address object
        // instead of null for a ride that had none.
        return corrida.getEndereco();
    }

    public String getData_hora_solicitacao() {
        return corrida.getData_hora_solicitacao();
    }

    public String getTelefone() {
        return corrida.getTelefone();
    }

    public String getNome() {
        // getNome is the only getter that passes its value through Util.getSafeString. The others
        // return corrida's values as they are.
        return Util.getSafeString(corrida.getNome());
    }

    public String getClienteID() {
        return corrida.getCliente_id();
    }

    public String getAviso_taxista() {
        return corrida.getAviso_taxista();
    }

    public String getReferencia_partida() {
        return corrida.getReferencia_partida();
    }

    public boolean getPermite_mensagem_cliente() {
        return corrida.getPermite_mensagem_cliente();
    }

    public boolean getSolicitacao_via_app() {
        return corrida.getSolicitacao_via_app();
    }

    public Integer getQuantidade_corridas_passageiro() {
        return corrida.getQuantidade_corridas_passageiro();
    }

    public boolean getExibirTipoPagamentoAntesEmbarque() {
        return corrida.getExibirTipoPagamentoAntesEmbarque();
    }

    public Double getEstimativaKmPassageiro() {
        return corrida.getEstimativaKmPassageiro();
    }

    public Double getEstimativaSegundosPassageiro() {
        return corrida.getEstimativaSegundosPassageiro();
    }

    public DetalhesCorridaJson.BandeiraChamadaJson getBandeira_chamada() {
        return corrida.getBandeira_chamada();
    }

    public boolean getRequerValor() {
        return corrida.getRequer_valor();
    }

    public boolean getRequerFinalizacao() {
        return corrida.getRequer_finalizacao();
    }

    public String getValor_corrida() {
        return corrida.getValor_corrida();
    }

    public String getValor_corrida_integral() {
        return corrida.getValor_corrida_integral();
    }

    public String getValor_desconto() {
        return corrida.getValor_desconto();
    }

    public String getValor_cupom() {
        return corrida.getValor_cupom();
    }

    public boolean isPreCalculadoVariavel() {
        return corrida.getPre_calculado_variavel();
    }

    public boolean hasTarifaCategoria() {
        return corrida.getTarifa_categoria() != null;
    }

    public DetalhesCorridaJson.TarifaCategoria getTarifaCategoria() {
        return corrida.getTarifa_categoria();
    }

    public boolean temDesconto() {
        // null, or any value at or below 0, counts as no discount. For example, 0.0 gives false
        // and 10.0 gives true.
        return corrida.getPerc_desconto() != null && corrida.getPerc_desconto() > 0;
    }

    public boolean temCupom() {
        return corrida.getCupom() != null;
    }

    public boolean temValorAdicional() {
        // Follows the same rule as temDesconto: null or any value at or below 0 means there is no
        // additional value.
        return corrida.getValor_adicional_total() != null && corrida.getValor_adicional_total() > 0;
    }

    public Double getPerc_desconto() {
        return corrida.getPerc_desconto();
    }

    public DetalhesCorridaJson.CupomJson getCupom() {
        return corrida.getCupom();
    }

    public DetalhesCorridaJson.TipoCupomEnum getTipoCupom() {
        return corrida.getTipo_cupom();
    }

    public Double getValorAdicionalTotal() {
        return corrida.getValor_adicional_total();
    }

    public DetalhesCorridaJson.SolicitacaoValorDetalhe[] getSolicitacaoValorDetalhe() {
        return corrida.getSolicitacao_valor_detalhe();
    }

    public String getTipo_pagamento_tipo() {
        return corrida.getTipo_pagamento_tipo();
    }

    public String getEmpresa() {
        return corrida.getEmpresa();
    }
}
