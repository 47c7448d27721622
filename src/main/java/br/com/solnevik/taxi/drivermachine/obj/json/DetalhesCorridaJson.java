/*
 * Holds the full ride record the server sends: passenger data, status, address, the calling
 * bandeira's rules, fare values, discounts and extra charges. The top level is a Serializable bean
 * of getter/setter pairs. Nested static classes model the address, bandeira rules, meter tariff,
 * coupon and extra charges, and TipoCupomEnum names the two coupon kinds. EnderecoCorridaJson is
 * the only part with logic: it builds display strings for the pickup and destination and can blank
 * its own data, leaving persistence to the caller.
 */
package br.com.solnevik.taxi.drivermachine.obj.json;

import android.content.Context;
import java.io.Serializable;

/**
 * Dados da corrida enviados pelo servidor no aceite e nos detalhes.
 */
public class DetalhesCorridaJson implements Serializable {

    private static final long serialVersionUID = 7003343165635924030L;

    private String id;
    /**
     * The status reuses the nested type from SolicitarTaxiObj, so its shape follows that class
     * rather than this one.
     */
    private SolicitarTaxiObj.StatusSolicitacaoObj status_solicitacao;
    private String nome;
    private String telefone;
    private String cliente_id;
    private String data_hora_solicitacao;
    private String aviso_taxista;
    private String referencia_partida;
    private EnderecoCorridaJson endereco;
    /**
     * Every primitive boolean in this class reads false when the server omits it, so an absent
     * flag and an explicit false can't be told apart.
     */
    private boolean permite_mensagem_cliente;
    private boolean solicitacao_via_app;
    /**
     * A boxed Integer, so a ride count the server leaves out is null rather than 0. Unboxing it
     * into an int without a check would throw a NullPointerException.
     */
    private Integer quantidade_corridas_passageiro;
    private boolean exibirTipoPagamentoAntesEmbarque;
    /**
     * Both estimates are boxed Doubles, so a missing estimate reads as null. Assigning either to a
     * double without a null check throws.
     */
    private Double estimativaKmPassageiro;
    private Double estimativaSegundosPassageiro;
    private BandeiraChamadaJson bandeira_chamada;
    private boolean requer_valor;
    private boolean requer_finalizacao;
    /**
     * The money values are Strings holding whatever text the server sent. Any arithmetic needs a
     * parse first, and nothing here normalises a decimal comma or point.
     */
    private String valor_corrida;
    private String valor_corrida_integral;
    private String valor_desconto;
    private String valor_cupom;
    private boolean pre_calculado_variavel;
    /**
     * Null when the reply has no tariff. Callers reach the per-component prices only through this
     * object.
     */
    private TarifaCategoria tarifa_categoria;
    /**
     * This percentage is separate from CupomJson's perc_desconto; nothing in this class relates
     * the two or decides which one applies.
     */
    private Double perc_desconto;
    private CupomJson cupom;
    /**
     * Its two constants, VALOR and PERCENTUAL, line up with CupomJson's valorDesconto and
     * perc_desconto. Nothing here ties the enum to the coupon, so callers choose which field to
     * read.
     */
    private TipoCupomEnum tipo_cupom;
    /**
     * Nothing checks that this total equals the sum of solicitacao_valor_detalhe. For example,
     * entries of 2.0 and 3.5 don't force the total to 5.5; each value is kept as sent.
     */
    private Double valor_adicional_total;
    private SolicitacaoValorDetalhe[] solicitacao_valor_detalhe;
    private String tipo_pagamento_tipo;
    private String empresa;

    public DetalhesCorridaJson() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SolicitarTaxiObj.StatusSolicitacaoObj getStatus_solicitacao() {
        return status_solicitacao;
    }

    public void setStatus_solicitacao(SolicitarTaxiObj.StatusSolicitacaoObj status_solicitacao) {
        this.status_solicitacao = status_solicitacao;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getData_hora_solicitacao() {
        return data_hora_solicitacao;
    }

    public void setData_hora_solicitacao(String data_hora_solicitacao) {
        this.data_hora_solicitacao = data_hora_solicitacao;
    }

    public String getAviso_taxista() {
        return aviso_taxista;
    }

    public void setAviso_taxista(String aviso_taxista) {
        this.aviso_taxista = aviso_taxista;
    }

    public String getReferencia_partida() {
        return referencia_partida;
    }

    public void setReferencia_partida(String referencia_partida) {
        this.referencia_partida = referencia_partida;
    }

    public EnderecoCorridaJson getEndereco() {
        return endereco;
    }

    public void setEndereco(EnderecoCorridaJson endereco) {
        this.endereco = endereco;
    }

    public boolean getPermite_mensagem_cliente() {
        return permite_mensagem_cliente;
    }

    public void setPermite_mensagem_cliente(boolean permite_mensagem_cliente) {
        this.permite_mensagem_cliente = permite_mensagem_cliente;
    }

    public boolean getSolicitacao_via_app() {
        return solicitacao_via_app;
    }

    public void setSolicitacao_via_app(boolean solicitacao_via_app) {
        this.solicitacao_via_app = solicitacao_via_app;
    }

    public Integer getQuantidade_corridas_passageiro() {
        return quantidade_corridas_passageiro;
    }

    public void setQuantidade_corridas_passageiro(Integer quantidade_corridas_passageiro) {
        this.quantidade_corridas_passageiro = quantidade_corridas_passageiro;
    }

    public boolean getExibirTipoPagamentoAntesEmbarque() {
        return exibirTipoPagamentoAntesEmbarque;
    }

    public void setExibirTipoPagamentoAntesEmbarque(boolean exibirTipoPagamentoAntesEmbarque) {
        this.exibirTipoPagamentoAntesEmbarque = exibirTipoPagamentoAntesEmbarque;
    }

    public Double getEstimativaKmPassageiro() {
        return estimativaKmPassageiro;
    }

    public void setEstimativaKmPassageiro(Double estimativaKmPassageiro) {
        this.estimativaKmPassageiro = estimativaKmPassageiro;
    }

    public Double getEstimativaSegundosPassageiro() {
        return estimativaSegundosPassageiro;
    }

    public void setEstimativaSegundosPassageiro(Double estimativaSegundosPassageiro) {
        this.estimativaSegundosPassageiro = estimativaSegundosPassageiro;
    }

    public BandeiraChamadaJson getBandeira_chamada() {
        return bandeira_chamada;
    }

    public void setBandeira_chamada(BandeiraChamadaJson bandeira_chamada) {
        this.bandeira_chamada = bandeira_chamada;
    }

    public boolean getRequer_valor() {
        return requer_valor;
    }

    public void setRequer_valor(boolean requer_valor) {
        this.requer_valor = requer_valor;
    }

    public boolean getRequer_finalizacao() {
        return requer_finalizacao;
    }

    public void setRequer_finalizacao(boolean requer_finalizacao) {
        this.requer_finalizacao = requer_finalizacao;
    }

    public String getValor_corrida() {
        return valor_corrida;
    }

    public void setValor_corrida(String valor_corrida) {
        this.valor_corrida = valor_corrida;
    }

    public String getValor_corrida_integral() {
        return valor_corrida_integral;
    }

    public void setValor_corrida_integral(String valor_corrida_integral) {
        this.valor_corrida_integral = valor_corrida_integral;
    }

    public String getValor_desconto() {
        return valor_desconto;
    }

    public void setValor_desconto(String valor_desconto) {
        this.valor_desconto = valor_desconto;
    }

    public String getValor_cupom() {
        return valor_cupom;
    }

    public void setValor_cupom(String valor_cupom) {
        this.valor_cupom = valor_cupom;
    }

    public boolean getPre_calculado_variavel() {
        return pre_calculado_variavel;
    }

    public void setPre_calculado_variavel(boolean pre_calculado_variavel) {
        this.pre_calculado_variavel = pre_calculado_variavel;
    }

    public TarifaCategoria getTarifa_categoria() {
        return tarifa_categoria;
    }

    public void setTarifa_categoria(TarifaCategoria tarifa_categoria) {
        this.tarifa_categoria = tarifa_categoria;
    }

    public Double getPerc_desconto() {
        return perc_desconto;
    }

    public void setPerc_desconto(Double perc_desconto) {
        this.perc_desconto = perc_desconto;
    }

    public CupomJson getCupom() {
        return cupom;
    }

    public void setCupom(CupomJson cupom) {
        this.cupom = cupom;
    }

    public TipoCupomEnum getTipo_cupom() {
        return tipo_cupom;
    }

    public void setTipo_cupom(TipoCupomEnum tipo_cupom) {
        this.tipo_cupom = tipo_cupom;
    }

    public Double getValor_adicional_total() {
        return valor_adicional_total;
    }

    public void setValor_adicional_total(Double valor_adicional_total) {
        this.valor_adicional_total = valor_adicional_total;
    }

    public SolicitacaoValorDetalhe[] getSolicitacao_valor_detalhe() {
        return solicitacao_valor_detalhe;
    }

    public void setSolicitacao_valor_detalhe(SolicitacaoValorDetalhe[] solicitacao_valor_detalhe) {
        this.solicitacao_valor_detalhe = solicitacao_valor_detalhe;
    }

    public String getTipo_pagamento_tipo() {
        return tipo_pagamento_tipo;
    }

    public void setTipo_pagamento_tipo(String tipo_pagamento_tipo) {
        this.tipo_pagamento_tipo = tipo_pagamento_tipo;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    /**
     * Endereço de partida e o destino desejado.
     */
    public static class EnderecoCorridaJson implements Serializable {
        private static final long serialVersionUID = 7480024462874635680L;

        /**
         * Primitive doubles read 0.0 when absent, the same value apagar writes, so 0 is the only
         * marker this class has for "no position".
         */
        private double lat;
        private double lng;
        private double latDesejado;
        private double lngDesejado;
        private String endereco;
        private String complemento;
        private String bairro;
        private String apelido_partida;
        private String observacao;
        private String enderecoDesejado;
        private String bairroDesejado;

        public String getFormatedEnderecoPartida() {
            // For example, endereco "Rua A, 10", complemento "ap 2", bairro "Centro" and
            // apelido_partida "Casa" give "Casa, Rua A, 10, ap 2 - Centro". If apelido_partida is
            // null or empty, the nickname and its comma are dropped.
            String partida = formatar(endereco, complemento, bairro);
            return apelido_partida == null || apelido_partida.isEmpty() ? partida : apelido_partida + ", " + partida;
        }

        public String getFormatedEnderecoDesejado() {
            // The destination has no complement field, so null is passed and only street and
            // neighbourhood appear, e.g. "Av B - Jardim".
            return formatar(enderecoDesejado, null, bairroDesejado);
        }

        private static String formatar(String rua, String complemento, String bairro) {
            // A null street starts the builder from "", so the result is never null. For example,
            // a null street with bairro "Centro" yields " - Centro".
            StringBuilder sb = new StringBuilder(rua == null ? "" : rua);
            // The complement is appended only when it is non-null and non-empty. An empty string
            // is treated like null, so no dangling ", " appears.
            if (complemento != null && !complemento.isEmpty()) sb.append(", ").append(complemento);
            if (bairro != null && !bairro.isEmpty()) sb.append(" - ").append(bairro);
            return sb.toString();
        }

        /**
         * Apaga o endereço da corrida; quem chama salva a corrida.
         */
        public void apagar(Context context) {
            // The chained assignment zeroes all four coordinates, matching the value a never-set
            // double holds.
            lat = lng = latDesejado = lngDesejado = 0;
            // All seven strings become null. Both formatted getters then return "", since formatar
            // turns a null street into "" and skips the null parts.
            endereco = complemento = bairro = apelido_partida = observacao = enderecoDesejado = bairroDesejado = null;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getLatDesejado() {
            return latDesejado;
        }

        public void setLatDesejado(double latDesejado) {
            this.latDesejado = latDesejado;
        }

        public double getLngDesejado() {
            return lngDesejado;
        }

        public void setLngDesejado(double lngDesejado) {
            this.lngDesejado = lngDesejado;
        }

        public String getEndereco() {
            return endereco;
        }

        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }

        public String getComplemento() {
            return complemento;
        }

        public void setComplemento(String complemento) {
            this.complemento = complemento;
        }

        public String getBairro() {
            return bairro;
        }

        public void setBairro(String bairro) {
            this.bairro = bairro;
        }

        public String getApelido_partida() {
            return apelido_partida;
        }

        public void setApelido_partida(String apelido_partida) {
            this.apelido_partida = apelido_partida;
        }

        public String getObservacao() {
            return observacao;
        }

        public void setObservacao(String observacao) {
            this.observacao = observacao;
        }

        public String getEnderecoDesejado() {
            return enderecoDesejado;
        }

        public void setEnderecoDesejado(String enderecoDesejado) {
            this.enderecoDesejado = enderecoDesejado;
        }

        public String getBairroDesejado() {
            return bairroDesejado;
        }

        public void setBairroDesejado(String bairroDesejado) {
            this.bairroDesejado = bairroDesejado;
        }
    }

    /**
     * Bandeira pela qual a corrida foi chamada e suas regras.
     */
    public static class BandeiraChamadaJson implements Serializable {
        private static final long serialVersionUID = 3187565704433531715L;

        private String nome;
        /**
         * Every boolean rule in this class reads false when the server omits it, so a missing
         * permission is treated the same as a denied one.
         */
        private boolean bandeira_app;
        private boolean permite_cancelamento_taxista_app;
        private boolean exibir_telefone_passageiro;
        private boolean exibirFichaTecnica;
        private boolean taximetro_virtual;
        /**
         * Both recalculation percentages are floats while the fares in TarifaCategoria are
         * doubles. Combining them promotes to double, and nothing here applies them to a value.
         */
        private float percentual_variacao_recalculo_corrida_maior;
        private float percentual_variacao_recalculo_corrida_menor;
        private boolean permite_alterar_valor_pre;
        private boolean desconto_ignora_valor_minimo;
        /**
         * A primitive int, so a reply without it reads 0 rather than null.
         */
        private int raio_arredores_partida;

        /**
         * Reads the same taximetro_virtual field as getTaximetro_virtual, so both accessors always
         * return the same value.
         */
        public boolean isTaximetroVirtual() {
            return taximetro_virtual;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public boolean getBandeira_app() {
            return bandeira_app;
        }

        public void setBandeira_app(boolean bandeira_app) {
            this.bandeira_app = bandeira_app;
        }

        public boolean getPermite_cancelamento_taxista_app() {
            return permite_cancelamento_taxista_app;
        }

        public void setPermite_cancelamento_taxista_app(boolean permite_cancelamento_taxista_app) {
            this.permite_cancelamento_taxista_app = permite_cancelamento_taxista_app;
        }

        public boolean getExibir_telefone_passageiro() {
            return exibir_telefone_passageiro;
        }

        public void setExibir_telefone_passageiro(boolean exibir_telefone_passageiro) {
            this.exibir_telefone_passageiro = exibir_telefone_passageiro;
        }

        public boolean getExibirFichaTecnica() {
            return exibirFichaTecnica;
        }

        public void setExibirFichaTecnica(boolean exibirFichaTecnica) {
            this.exibirFichaTecnica = exibirFichaTecnica;
        }

        public boolean getTaximetro_virtual() {
            return taximetro_virtual;
        }

        public void setTaximetro_virtual(boolean taximetro_virtual) {
            this.taximetro_virtual = taximetro_virtual;
        }

        public float getPercentual_variacao_recalculo_corrida_maior() {
            return percentual_variacao_recalculo_corrida_maior;
        }

        public void setPercentual_variacao_recalculo_corrida_maior(float percentual_variacao_recalculo_corrida_maior) {
            this.percentual_variacao_recalculo_corrida_maior = percentual_variacao_recalculo_corrida_maior;
        }

        public float getPercentual_variacao_recalculo_corrida_menor() {
            return percentual_variacao_recalculo_corrida_menor;
        }

        public void setPercentual_variacao_recalculo_corrida_menor(float percentual_variacao_recalculo_corrida_menor) {
            this.percentual_variacao_recalculo_corrida_menor = percentual_variacao_recalculo_corrida_menor;
        }

        public boolean getPermite_alterar_valor_pre() {
            return permite_alterar_valor_pre;
        }

        public void setPermite_alterar_valor_pre(boolean permite_alterar_valor_pre) {
            this.permite_alterar_valor_pre = permite_alterar_valor_pre;
        }

        public boolean getDesconto_ignora_valor_minimo() {
            return desconto_ignora_valor_minimo;
        }

        public void setDesconto_ignora_valor_minimo(boolean desconto_ignora_valor_minimo) {
            this.desconto_ignora_valor_minimo = desconto_ignora_valor_minimo;
        }

        public int getRaio_arredores_partida() {
            return raio_arredores_partida;
        }

        public void setRaio_arredores_partida(int raio_arredores_partida) {
            this.raio_arredores_partida = raio_arredores_partida;
        }
    }

    /**
     * Tarifa do taxímetro da categoria.
     */
    public static class TarifaCategoria implements Serializable {
        private static final long serialVersionUID = 3341770575675409283L;

        /**
         * All five tariff components are primitive doubles, so an omitted one reads 0.0 rather
         * than null. Nothing in this class combines them into a fare or applies valor_minimo.
         */
        private double valor_bandeirada;
        private double valor_km;
        private double valor_minuto;
        private double valor_minuto_parado;
        private double valor_minimo;

        public double getValor_bandeirada() {
            return valor_bandeirada;
        }

        public void setValor_bandeirada(double valor_bandeirada) {
            this.valor_bandeirada = valor_bandeirada;
        }

        public double getValor_km() {
            return valor_km;
        }

        public void setValor_km(double valor_km) {
            this.valor_km = valor_km;
        }

        public double getValor_minuto() {
            return valor_minuto;
        }

        public void setValor_minuto(double valor_minuto) {
            this.valor_minuto = valor_minuto;
        }

        public double getValor_minuto_parado() {
            return valor_minuto_parado;
        }

        public void setValor_minuto_parado(double valor_minuto_parado) {
            this.valor_minuto_parado = valor_minuto_parado;
        }

        public double getValor_minimo() {
            return valor_minimo;
        }

        public void setValor_minimo(double valor_minimo) {
            this.valor_minimo = valor_minimo;
        }
    }

    /**
     * Cupom de desconto: por valor ou por percentual.
     */
    public static class CupomJson implements Serializable {
        private static final long serialVersionUID = 5984530649849962468L;

        private String id;
        private String codigo;
        /**
         * Both discount fields are boxed Doubles, so the one that doesn't apply to a coupon can
         * stay null. Reading it into a double without a check throws.
         */
        private Double valorDesconto;
        private Double perc_desconto;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public Double getValorDesconto() {
            return valorDesconto;
        }

        public void setValorDesconto(Double valorDesconto) {
            this.valorDesconto = valorDesconto;
        }

        public Double getPerc_desconto() {
            return perc_desconto;
        }

        public void setPerc_desconto(Double perc_desconto) {
            this.perc_desconto = perc_desconto;
        }
    }

    /**
     * Valor adicional da corrida.
     */
    public static class SolicitacaoValorDetalhe implements Serializable {
        private static final long serialVersionUID = 2327058967589701323L;

        private String id;
        private String nome;
        /**
         * A boxed Double, so an extra charge without a value is null rather than 0.0. Summing
         * entries needs a null check on each.
         */
        private Double valor;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public Double getValor() {
            return valor;
        }

        public void setValor(Double valor) {
            this.valor = valor;
        }
    }

    /**
     * The enum has exactly two constants. Java serialization writes an enum value by its name, so
     * renaming a constant breaks reading data stored under the old name.
     */
    public enum TipoCupomEnum {
        VALOR, PERCENTUAL
    }
}
