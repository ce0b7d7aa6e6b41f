/*
 * Flat row of the CDA lot query. It holds the ids and numbers that identify the debt, cadastro and
 * dívida, the dates and flags the acréscimo calculation uses, and the principal with its juros,
 * multa and correção.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * One tributo of one open parcela in dívida ativa, chosen for a CDA lot: the debt's key and
 * settings the acréscimo calculation needs, and its values (recalculated by the simulation).
 */
@Data
public class DebitoGeracaoCdaDTO {

    private Long idDebito;

    private Long idCadastroGeral;

    private Long cadastroGeral;

    private Long tipoCadastro;

    private Boolean cdaIndividual;

    private Long exercicioDebito;

    private Long idDivida;

    private Long divida;

    private Long idDebitoParcelaTributo;

    private String tributo;

    private LocalDate dataLancamento;

    private LocalDate dataPrimeiraParcela;

    private LocalDate dataVencimento;

    private Long formaCorrecao;

    private Boolean parcelado;

    private Boolean reparcelado;

    /**
     * Held as Number, so any numeric type is accepted as is.
     */
    private Number situacaoLegal;

    private BigDecimal valor;

    /**
     * The three acréscimos start at zero, so they can be added up before the simulation fills them
     * in.
     */
    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;
}
