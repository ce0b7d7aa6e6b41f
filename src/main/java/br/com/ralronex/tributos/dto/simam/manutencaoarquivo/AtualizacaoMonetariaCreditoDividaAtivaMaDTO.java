/*
 * Holds one monetary-update record for a credit already inscribed in active debt, identified by
 * debt number and year plus update number and year, with the update date, amount and legal-act
 * code; its record type is fixed to the active-debt update tag.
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
 * Equality and hash code use only the fields declared here, so two records that differ only in
 * inherited fields compare equal.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class AtualizacaoMonetariaCreditoDividaAtivaMaDTO extends ArquivoSimAmMaDTO {

    Long idTceAtualizamoneCredDA;
    Long idtce;
    Long idtipoescopolei;
    Long nrAtualizacao;
    Long nrAnoAtualizacao;
    Long nrDivida;
    Long nrAnoDivida;
    Long idTipoAtualizacaoCredito;
    Long cdControleLeiAto;
    LocalDate dtAtualizacao;
    BigDecimal vlAtualizacao;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        // This constant's name matches the name under which BaseArquivoSimAmDTO registers this
        // class, so serialized output reads back as this class.
        return TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA;
    }
}
