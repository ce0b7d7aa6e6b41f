/*
 * Carries one debit for the query screen with two independent nested lists: Parcela rows with due
 * date, situations and value, and Tributo rows with the tributo's value and renúncia.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A debit as shown by the debit query screen, with its parcelas and tributos.
 */
@Data
public class DebitoConsultaDTO {

    private Long idDebito;

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private String descricaoDivida;

    private Long subDivida;

    private LocalDate dataLancamento;

    private Boolean constituido;

    private Boolean parcelado;

    /**
     * Both lists start empty, so a debit without parcelas or tributos gives empty lists rather
     * than null.
     */
    private List<Parcela> debitoConsultaParcela = new ArrayList<>();

    private List<Tributo> debitoConsultaTributo = new ArrayList<>();

    @Data
    public static class Parcela {
        private Long parcela;
        private LocalDate dataVencimento;
        /**
         * situacaoLegal is an integer code, while situacao is an id whose text goes in
         * descricaoSituacao.
         */
        private Integer situacaoLegal;
        private Long situacao;
        private String descricaoSituacao;
        private BigDecimal valor;
    }

    @Data
    public static class Tributo {
        private String tributo;
        private BigDecimal valorTributo;
        private BigDecimal valorRenuncia;
    }
}
