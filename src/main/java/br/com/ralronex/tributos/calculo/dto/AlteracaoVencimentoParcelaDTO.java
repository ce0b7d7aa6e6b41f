/*
 * Carries one due-date change for a carnê. The static factory builds one DTO per boleto from the
 * carnê's boletos, prefilled with the current due dates.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.domain.Bloqueto;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * A new due date for a parcela of a carnê, or for its cota única (parcela 0).
 */
@Data
public class AlteracaoVencimentoParcelaDTO {

    private Boolean cotaUnica = Boolean.FALSE;

    private Long parcela;

    private LocalDate vencimento;

    /**
     * The parcelas of the carnê's boletos with their present due dates; the parcela of a boleto is
     * the one of its first debit.
     */
    public static List<AlteracaoVencimentoParcelaDTO> of(List<Bloqueto> boletos) {
        return boletos.stream().map(boleto -> {
            AlteracaoVencimentoParcelaDTO dto = new AlteracaoVencimentoParcelaDTO();
            dto.setCotaUnica(boleto.isCotaUnica());
            // A cota única boleto gets parcela 0. Any other boleto takes the parcela of its first
            // debit, and a boleto with no debits gets null.
            dto.setParcela(boleto.isCotaUnica() ? 0L : boleto.getDebitos().stream().findFirst()
                    .map(debito -> debito.getId().getDebitoParcelaTributo().getParcela()).orElse(null));
            dto.setVencimento(boleto.getDataVencimento());
            return dto;
        }).collect(Collectors.toList());
    }
}
