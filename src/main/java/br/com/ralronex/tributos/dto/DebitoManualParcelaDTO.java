/*
 * Converts one manually entered parcela into domain objects. toEntity builds a DebitoParcela whose
 * key holds only the parcela number, toDebitoParcelaISS builds on it and adds the year of
 * reference, and toDebitoTributo makes a DebitoTributo for one dívida tributo from this parcela's
 * amounts. The situação fields become an enum value and an id-only SituacaoParcela.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.SituacaoParcela;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

/**
 * One parcela of a manually launched debit. situacao is the SituacaoParcela id; situacaoLegal the
 * SituacaoLegal code.
 */
@Data
public class DebitoManualParcelaDTO {

    private Long parcela;

    private LocalDate dataVencimento;

    /**
     * valor and valorBaseCalculo default to zero, so toDebitoTributo copies null only if input
     * sets null explicitly.
     */
    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorBaseCalculo = BigDecimal.ZERO;

    private Long situacao;

    private Long situacaoLegal;

    private LocalDate dataSituacao;

    private Long mesReferencia;

    /**
     * The parcela without its key fields beyond the number; the debit fills them. Its tributos are
     * generated from the debit's.
     */
    public DebitoParcela toEntity(String usuario, LocalDate dataLancamento) {
        DebitoParcelaId id = new DebitoParcelaId();
        id.setParcela(parcela);
        DebitoParcela debitoParcela = new DebitoParcela();
        debitoParcela.setId(id);
        debitoParcela.setDataVencimento(dataVencimento);
        debitoParcela.setDataLancamento(dataLancamento);
        // With no situation date of its own, the parcela takes the launch date passed in.
        debitoParcela.setDataSituacao(Objects.nonNull(dataSituacao) ? dataSituacao : dataLancamento);
        debitoParcela.setMesReferencia(mesReferencia);
        // Left unset when absent; otherwise the Long is narrowed with intValue before the enum
        // lookup.
        if (Objects.nonNull(situacaoLegal)) {
            debitoParcela.setSituacaoLegal(SituacaoLegal.fromValue(situacaoLegal.intValue()));
        }
        if (Objects.nonNull(situacao)) {
            // Only the id is set, so this object serves as a reference to an existing situation.
            SituacaoParcela situacaoParcela = new SituacaoParcela();
            situacaoParcela.setId(situacao);
            debitoParcela.setSituacaoDebito(situacaoParcela);
        }
        return debitoParcela;
    }

    /**
     * An ISS parcela: its year of reference is the debit's exercício.
     */
    public DebitoParcela toDebitoParcelaISS(String usuario, LocalDate dataLancamento, Long exercicio) {
        // Reuses toEntity, then sets anoReferencia from the debit's exercício; mesReferencia stays
        // as entered.
        DebitoParcela debitoParcela = toEntity(usuario, dataLancamento);
        debitoParcela.setAnoReferencia(exercicio);
        return debitoParcela;
    }

    /**
     * Only the tributo code comes from dividaTributo; value and base come from this parcela, so
     * calling it for two tributos gives both the same amounts.
     */
    public DebitoTributo toDebitoTributo(DividaTributo dividaTributo) {
        DebitoTributoId id = new DebitoTributoId();
        id.setTributo(dividaTributo.getId().getTributo());
        DebitoTributo debitoTributo = new DebitoTributo();
        debitoTributo.setId(id);
        debitoTributo.setValorTributo(valor);
        debitoTributo.setValorBaseCalculo(valorBaseCalculo);
        return debitoTributo;
    }
}
