/*
 * Holds one row of the by-kind detail query: the summed values inherited from
 * ArrecadacaoResumoValoresDTO, plus the entity and the two-part key of the payment or credit.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * One payment or credit of a kind of collection. The queries name the key columns after the kind
 * (exercicioPagamento/pagamento or exercicioCredito/credito); both pairs land in exercicio/item.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ArrecadacaoPorTipoDetalheDTO extends ArrecadacaoResumoValoresDTO {

    private Long entidade;
    private Long exercicio;
    private Long item;

    /**
     * These setters let a mapper that binds columns by property name fill exercicio and item from
     * either naming. If a row carried both pairs, whichever setter runs last wins.
     */
    public void setExercicioPagamento(Long exercicioPagamento) {
        this.exercicio = exercicioPagamento;
    }

    public void setPagamento(Long pagamento) {
        this.item = pagamento;
    }

    public void setExercicioCredito(Long exercicioCredito) {
        this.exercicio = exercicioCredito;
    }

    public void setCredito(Long credito) {
        this.item = credito;
    }
}
