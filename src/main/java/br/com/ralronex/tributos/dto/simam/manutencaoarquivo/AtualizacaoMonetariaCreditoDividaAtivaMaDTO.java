package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class AtualizacaoMonetariaCreditoDividaAtivaMaDTO {

    Long idTceAtualizamoneCredDA;
    Long idtce;
    Long idtipoescopolei;
    Long nrAtualizacao;
    Long nrAnoAtualizacao;
    /**
     * The debt is keyed by number plus year.
     */
    Long nrDivida;
    Long nrAnoDivida;
    Long idTipoAtualizacaoCredito;
    Long cdControleLeiAto;
    LocalDate dtAtualizacao;
    BigDecimal vlAtualizacao;
}
