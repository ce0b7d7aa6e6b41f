/*
 * File-maintenance record for a dívida ativa inscription. It ties the debt number and year to the
 * inscription year, the base year, the source credit and that credit's three type ids.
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
public class InscricaoCreditoDividaAtivaMaDTO extends ArquivoSimAmMaDTO {

    Long idTceInscCreditoDA;
    Long idtce;
    Long idtipoescopolei;
    Long nrDivida;
    Long nrAnoDivida;
    Long nrAnoInscricao;
    Long nrAnoBase;
    Long nrCredito;
    Long nrAnoCredito;
    Long idTipoNaturezaCredito;
    Long idTipoCredito;
    Long idTipoOperacaoCredito;
    Long cdControleLeiAto;
    LocalDate dtInscricao;
    BigDecimal vlInscricao;

    /**
     * INSCRICAO_CREDITO_DIVIDA_ATIVA has codigo 7.
     */
    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.INSCRICAO_CREDITO_DIVIDA_ATIVA;
    }
}
