package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.SituacaoLegal;

import java.math.BigDecimal;
import java.time.LocalDate;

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

    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    public BigDecimal getValorTotal() {
        return valor.add(valorJuros).add(valorMulta).add(valorCorrecao).subtract(valorDesconto);
    }
}
