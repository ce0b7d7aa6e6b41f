/*
 * Wraps a count of inconsistent lot lines. The of method turns a null count into 0 and derives
 * possuiInconsistencias from that count.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.util.Objects;

import lombok.Data;

/**
 * How many lines of a payment lot are inconsistent.
 */
@Data
public class QuantidadeInconsistenciaLoteDTO {

    private Long quantidadeInconsistencias;

    private Boolean possuiInconsistencias;

    public static QuantidadeInconsistenciaLoteDTO of(Long quantidade) {
        QuantidadeInconsistenciaLoteDTO dto = new QuantidadeInconsistenciaLoteDTO();
        // Mapping null to 0 keeps the comparison below from unboxing null. For example, of(null)
        // gives 0 and false, and of(3L) gives 3 and true.
        dto.setQuantidadeInconsistencias(Objects.isNull(quantidade) ? 0L : quantidade);
        dto.setPossuiInconsistencias(dto.getQuantidadeInconsistencias() > 0);
        return dto;
    }
}
