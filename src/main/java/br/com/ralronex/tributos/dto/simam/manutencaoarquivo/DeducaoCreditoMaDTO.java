/*
 * File-maintenance record for a credit deduction. It is the DEDUCAO_CREDITO counterpart of the
 * dívida ativa record and points to a credit instead of a debt.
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
public class DeducaoCreditoMaDTO extends ArquivoSimAmMaDTO {

    Long idTceDeducaoCredito;
    Long idtce;
    Long idtipoescopolei;
    Long nrDeducao;
    Long nrAnoDeducao;
    Long nrCredito;
    Long nrAnoCredito;
    Long idTipoDeducaoCredito;
    Long cdControleLeiAto;
    LocalDate dtDeducao;
    BigDecimal vlDeducao;
    String dsMotivo;

    @Override
    public TipoRegistroSimAm getTipoRegistroSimAm() {
        return TipoRegistroSimAm.DEDUCAO_CREDITO;
    }
}
