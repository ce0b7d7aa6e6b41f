/*
 * Holds one monetary-update record for an ordinary credit, keyed by credit number and year plus
 * update number and year, with the update date and amount; its record type is always the plain
 * credit update tag.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.FieldDefaults;

/**
 * Because callSuper is false, generated equals and hashCode ignore anything inherited from
 * ArquivoSimAmMaDTO.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class AtualizacaoMonetariaCreditoMaDTO extends ArquivoSimAmMaDTO {

    Long idTceAtualizamoneCred;
    Long nrAtualizacao;
    Long nrAnoAtualizacao;
    Long nrCredito;
    Long nrAnoCredito;
    Long cdControleLeiAto;
    Long idtce;
    Long idtipoescopolei;
    Long idTipoAtualizacaoCredito;
    LocalDate dtAtualizacao;
    BigDecimal vlAtualizacao;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        // Must stay equal to the ATUALIZACAO_MONETARIA_CREDITO subtype name, because Jackson uses
        // this value to choose the class when reading.
        return TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO;
    }
}
