/*
 * Carries one tributo of one parcela into the acréscimo calculation and back: the factories fill
 * identity, settings, dates and principal, the four adjustment values come back from the
 * calculation, and getValorTotal combines them. The two sources are a constituted debt row and the
 * parcela tributo behind a CDA lot item detail, and each leaves some fields for the caller. Money
 * fields start at zero and parcelado at false, so an empty DTO totals zero.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemDetalhe;
import br.com.ralronex.tributos.dto.DebitoConstituidoItemDTO;
import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.SituacaoLegal;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

/**
 * Input and result of the acréscimo calculation of one tributo of one parcela: valor is the
 * principal; juros, multa, correção and desconto are filled by CalculoAcrescimoService as of
 * dataReferencia.
 */
@Data
public class AcrescimoDTO {

    private Long entidade;

    private Long exercicio;

    private DividaDTO divida;

    private String tributo;

    private Long formaCorrecao;

    private Long formaPagamento;

    private SituacaoLegal situacaoLegal;

    private Boolean parcelado = Boolean.FALSE;

    private LocalDate dataLancamento;

    private LocalDate dataPrimeiraParcela;

    private LocalDate dataVencimento;

    private LocalDate dataVencimentoOriginal;

    private LocalDate dataReferencia;

    private Boolean calculaValorDesconto = Boolean.TRUE;

    /**
     * Money fields start at zero rather than null, so getValorTotal meets no null unless a setter
     * puts one in.
     */
    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    /**
     * The acréscimo input of a constituted debt row, to be calculated as of dataReferencia with the
     * given forma de pagamento.
     */
    public static AcrescimoDTO of(DebitoConstituidoItemDTO debito, Long formaPagamento, LocalDate dataReferencia) {
        AcrescimoDTO acrescimo = new AcrescimoDTO();
        acrescimo.setEntidade(debito.getEntidade());
        acrescimo.setExercicio(debito.getExercicio());
        DividaDTO divida = new DividaDTO();
        divida.setEntidade(debito.getEntidade());
        divida.setExercicio(debito.getExercicio());
        divida.setDivida(debito.getDivida());
        acrescimo.setDivida(divida);
        acrescimo.setTributo(debito.getTributo());
        acrescimo.setFormaCorrecao(debito.getFormaCorrecao());
        acrescimo.setFormaPagamento(formaPagamento);
        // The row holds the legal situation as an Integer code, converted here, e.g. 2 gives
        // JUIZO; a null code stays null.
        acrescimo.setSituacaoLegal(debito.getSituacaoLegal() == null ? null : SituacaoLegal.fromValue(debito.getSituacaoLegal()));
        // Only Boolean.TRUE counts, so a null flag becomes false.
        acrescimo.setParcelado(Boolean.TRUE.equals(debito.getParcelado()));
        acrescimo.setDataLancamento(debito.getDataLancamento());
        acrescimo.setDataPrimeiraParcela(debito.getDataPrimeiraParcela());
        acrescimo.setDataVencimento(debito.getDataVencimento());
        // Both due dates take the row's single due date.
        acrescimo.setDataVencimentoOriginal(debito.getDataVencimento());
        acrescimo.setDataReferencia(dataReferencia);
        // Only the principal is set; the adjustment values stay zero until calculated.
        acrescimo.setValor(debito.getValor());
        return acrescimo;
    }

    public BigDecimal getValorTotal() {
        // Example: valor 100, juros 2, multa 10, correção 3 and desconto 5 give 110.
        return valor.add(valorJuros).add(valorMulta).add(valorCorrecao).subtract(valorDesconto);
    }

    /**
     * The row of the parcela tributo a CDA lot item detail covers, with the debt's settings and its
     * principal; entidade and dataReferencia are left to the caller.
     */
    public static AcrescimoDTO of(LoteCdaItemDetalhe itemDetalhe, Long formaPagamento) {
        // Walks from the item detail to its parcela tributo, parcela and debt; a missing link
        // throws NullPointerException.
        DebitoParcelaTributo parcelaTributo = itemDetalhe.getParcelaTributo();
        DebitoParcela parcela = parcelaTributo.getDebitoParcela();
        Debito debito = parcela.getDebito();

        AcrescimoDTO acrescimo = new AcrescimoDTO();
        acrescimo.setExercicio(debito.getExercicio());
        acrescimo.setTributo(parcelaTributo.getTributo());
        acrescimo.setValor(parcelaTributo.getValor());
        acrescimo.setFormaPagamento(formaPagamento);
        // The debt's correction form is an entity, reduced here to its id or null.
        acrescimo.setFormaCorrecao(Objects.isNull(debito.getFormaCorrecao()) ? null : debito.getFormaCorrecao().getId());
        // Unlike the row factory, the parcela already gives a SituacaoLegal, so no code conversion
        // is needed.
        acrescimo.setSituacaoLegal(parcela.getSituacaoLegal());
        // Here a reparcelled debt also counts as parcelled, which the row factory does not check.
        acrescimo.setParcelado(Boolean.TRUE.equals(debito.getParcelado()) || Boolean.TRUE.equals(debito.getReparcelado()));
        acrescimo.setDataLancamento(debito.getDataLancamento());
        acrescimo.setDataPrimeiraParcela(debito.getDataPrimeiraParcela());
        acrescimo.setDataVencimento(parcela.getDataVencimento());
        acrescimo.setDataVencimentoOriginal(parcela.getDataVencimento());
        // A debt with no dívida leaves divida null instead of mapping a null.
        if (Objects.nonNull(debito.getDivida())) {
            acrescimo.setDivida(DividaDTO.of(debito.getDivida()));
        }
        return acrescimo;
    }
}
