/*
 * File-maintenance record for a credit entry. It holds the credit's number and year, its three
 * type ids, its act code, its date and its amount.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.FieldDefaults;

@Data
@EqualsAndHashCode(callSuper = false)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class LancamentoCreditoMaDTO extends ArquivoSimAmMaDTO {

    Long idTceLancCredito;
    Long idtce;
    Long idtipoescopolei;
    Long nrCredito;
    Long nrAnoCredito;
    Long idTipoNaturezaCredito;
    Long idTipoCredito;
    Long idTipoOperacaoCredito;
    Long cdControleLeiAto;
    LocalDate dtLancamento;
    BigDecimal vlLancamento;

    /**
     * LANCAMENTO_CREDITO has codigo 1, the lowest in TipoRegistroSimAm.
     */
    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.LANCAMENTO_CREDITO;
    }
}
