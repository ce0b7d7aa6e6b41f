/*
 * Wraps a single parcelamento id; Lombok @Data supplies its accessor.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.Data;

@Data
public class ParcelamentoIdDTO {

    private Long idParcelamento;
}
