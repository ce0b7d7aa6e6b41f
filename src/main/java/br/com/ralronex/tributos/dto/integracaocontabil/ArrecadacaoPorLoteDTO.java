/*
 * Identifies one payment lot (entidade, exercício, number, movement day, bank account, convenio)
 * and inherits the payment count and amounts from ResumoArrecadacaoPorLoteDTO. One object thus
 * carries both a lot's key and its totals, and equals and toString take in the inherited fields.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * One payment lot with the totals of its payments. tipoLote is MANUAL or BANCARIO.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ArrecadacaoPorLoteDTO extends ResumoArrecadacaoPorLoteDTO {

    private Long entidade;
    private Long exercicio;
    private Long lote;
    private LocalDate dataMovimento;
    private Long contaBancaria;
    private String descricaoConta;
    private Long convenio;
    private String descricaoConvenio;
    private String tipoLote;
}
