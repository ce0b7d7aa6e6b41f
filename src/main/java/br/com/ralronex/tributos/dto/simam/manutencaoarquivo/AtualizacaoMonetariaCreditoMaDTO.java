package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class AtualizacaoMonetariaCreditoMaDTO {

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
}
