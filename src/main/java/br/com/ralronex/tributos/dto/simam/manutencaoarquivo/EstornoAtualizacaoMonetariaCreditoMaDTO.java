/*
 * File-maintenance record for the reversal of a credit monetary update. It has the same columns as
 * the dívida ativa variant, differing only in its own id field and its record kind.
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
public class EstornoAtualizacaoMonetariaCreditoMaDTO extends ArquivoSimAmMaDTO {

    Long idTceAtualizamoneCredEst;
    Long idtce;
    Long idtipoescopolei;
    Long nrEstorno;
    Long nrAnoEstorno;
    Long nrAtualizacao;
    Long nrAnoAtualizacao;
    Long cdControleLeiAto;
    LocalDate dtEstorno;
    BigDecimal vlEstorno;
    String dsMotivo;

    /**
     * The codigo of ESTORNO_ATUALIZACAO_MONETARIA_CREDITO is 4.
     */
    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO;
    }
}
