/*
 * Holds one row of the bulk-reversal listing: the contract's identity, the taxpayer registration,
 * the agreement date, and counts of overdue and not yet due parcelas.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.time.LocalDate;

import lombok.Data;

/**
 * An open parcelamento that may be reversed, with its overdue and not yet due parcelas.
 */
@Data
public class EstornoParcelamentoEmLoteDTO {

    private Long idParcelamento;

    private Long numeroContrato;

    private Long anoContrato;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private LocalDate dataParcelamento;

    private Long quantidadeParcelasVencidas;

    private Long quantidadeParcelasAVencer;
}
