/*
 * Request for a manual payment lot. from wraps one boleto into such a request, for callers that
 * pay a single boleto with a given convênio and dates.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.Bloqueto;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A manual payment lot: the boletos paid (by id), the convênio they were paid through, and the
 * lot's exercício, movement and credit dates.
 */
@Data
public class PagamentoLoteManualDTO {

    private Long convenio;

    private Long exercicio;

    private LocalDate dataMovimento;

    private LocalDate dataCredito;

    /**
     * Defaults to false, and from never changes it.
     */
    private Boolean calcularAcrescimos = Boolean.FALSE;

    private List<Long> boletos = new ArrayList<>();

    public static PagamentoLoteManualDTO from(Bloqueto boleto, Long convenio, LocalDate dataCredito, Long exercicio,
                                              LocalDate dataMovimento) {
        PagamentoLoteManualDTO dto = new PagamentoLoteManualDTO();
        dto.setConvenio(convenio);
        dto.setDataCredito(dataCredito);
        dto.setExercicio(exercicio);
        dto.setDataMovimento(dataMovimento);
        // Only the boleto's id is stored, so the resulting list holds exactly one entry.
        dto.getBoletos().add(boleto.getId());
        return dto;
    }
}
