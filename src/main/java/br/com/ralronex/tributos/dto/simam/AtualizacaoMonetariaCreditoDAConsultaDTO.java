/*
 * Holds one dívida ativa monetary-update row read from the tributário side. Helper methods tell
 * which source ids the row actually carries.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

@Data
public class AtualizacaoMonetariaCreditoDAConsultaDTO {

    private Long idTipoAtualizacaoCredito;
    private Long nrdivida;
    private Long nranodivida;
    private LocalDate dtAtualizacao;
    private Long cdControleLeiAto;
    private BigDecimal vlAtualizacao;
    private Long idCreditoContribuinteItem;
    private Long iddebitoparcelareceita;
    private Long idpagamentobloqueto;
    private Long idParcelamento;

    public boolean hasIdCreditoContribuinteItem() {
        return isInformado(idCreditoContribuinteItem);
    }

    public boolean hasIdPagamentoBloqueto() {
        return isInformado(idpagamentobloqueto);
    }

    public boolean hasIdParcelamento() {
        return isInformado(idParcelamento);
    }

    /**
     * Both null and 0 count as not informed, so a 0 id reads as absent. For example,
     * idParcelamento 0 makes hasIdParcelamento return false, and 15 makes it return true.
     */
    private static boolean isInformado(Long id) {
        return Objects.nonNull(id) && id != 0L;
    }
}
