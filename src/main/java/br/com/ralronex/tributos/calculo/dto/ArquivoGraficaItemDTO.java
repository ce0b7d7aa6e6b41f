/*
 * Carries one print-lot item as the ITENS query of ArquivoGraficaRepository reads it, with column
 * aliases matching these field names, plus the variable fields that a second query fills in.
 */
package br.com.ralronex.tributos.calculo.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * An item of a print lot with what the printer's file writes of it: the cadastro and its
 * contribuinte (segment C), the contribuinte's address (D), the property's address (E), its venal
 * values (F), the compromissário (J), the debit (N) and the variable fields (Q).
 */
@Data
public class ArquivoGraficaItemDTO {

    private Long idItemLoteImpressao;

    /**
     * Position of the item in its lot; ITENS returns items sorted by it.
     */
    private Long ordem;

    private Long tipoCadastro;

    private Long cadastroGeral;

    /**
     * Quadrícula, distrito, setor and quadra feed the formatting of the inscrição cadastral in
     * segment C.
     */
    private String quadricula;

    private String distrito;

    private String setor;

    private String quadra;

    private Long codigoPessoa;

    private String nomePessoa;

    private String cnpjCpf;

    private String logradouro;

    private Long numero;

    private String complemento;

    private String bairro;

    private String cidade;

    private String unidadeFederacao;

    private Long cep;

    private String logradouroImovel;

    private Long numeroImovel;

    private String complementoImovel;

    private String bairroImovel;

    private String cidadeImovel;

    private Long cepImovel;

    /**
     * The venal values and valorTotal are SQL sums over the cadastro's resultados, so they are
     * null when it has none.
     */
    private BigDecimal valorVenalTerritorial;

    private BigDecimal valorVenalPredial;

    private Long codigoPessoaCompromissario;

    private String nomePessoaCompromissario;

    private String cnpjCpfCompromissario;

    private Long entidade;

    private Long exercicio;

    private Long divida;

    private String descricaoDivida;

    private Long idDebito;

    private Long numeroParcelas;

    private BigDecimal valorTotal;

    private Long entidadeCarne;

    private Long exercicioCarne;

    private Long numeroCarne;

    /**
     * Starts as an empty list, so a DTO that never gets its variable fields still writes an empty
     * Q line.
     */
    private List<String> camposVariaveis = new ArrayList<>();
}
