/*
 * Wraps an InscricaoCreditoDividaAtiva that is already stored and rebuilds from it the grouping
 * key that InscricaoCreditoDividaAtivaConsultaDTO builds from query rows. Both classes go through
 * the one chave method, so their key formats never drift apart.
 */
package br.com.ralronex.tributos.dto.simam;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.tributos.domain.simam.InscricaoCreditoDividaAtiva;

import java.time.LocalDate;
import java.util.Objects;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * An inscription already stored, under the grouping key of the rows that formed it.
 */
@Getter
@RequiredArgsConstructor
public class InscricaoCreditoDividaAtivaCargaExistenteDTO {

    private final InscricaoCreditoDividaAtiva inscricao;

    public String buildChaveAgrupamento() {
        // The three enum fields become their numeric codes, so this key equals a row's key only
        // when those codes equal the row's idTipo values.
        return chave(codigo(inscricao.getTipoNaturezaCredito()), codigo(inscricao.getTipoCredito()), codigo(inscricao.getTipoOperacaoCredito()),
                inscricao.getNrCredito(), inscricao.getNrAnoCredito(), inscricao.getNrAnoBase(), inscricao.getCdControleLeiAto(),
                inscricao.getDataInscricao());
    }

    /**
     * Joins eight parts with hyphens. Numbers use %d and the date uses %s, so a null part prints
     * as the text null.
     */
    static String chave(Long natureza, Long tipoCredito, Long operacao, Long nrCredito, Long nrAnoCredito, Long nrAnoBase,
                        Long cdControleLeiAto, LocalDate dtInscricao) {
        return String.format("%d-%d-%d-%d-%d-%d-%d-%s", natureza, tipoCredito, operacao, nrCredito, nrAnoCredito, nrAnoBase,
                cdControleLeiAto, dtInscricao);
    }

    /**
     * A null constant gives null. Otherwise the constant's Number value is turned into a long.
     */
    private static Long codigo(EnumConverter<?, ? extends Number> constante) {
        return Objects.isNull(constante) ? null : constante.getValue().longValue();
    }
}
