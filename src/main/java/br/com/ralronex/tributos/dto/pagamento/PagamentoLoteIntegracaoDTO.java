/*
 * Row for the accounting integration list. @AllArgsConstructor takes the fields in declaration
 * order, so reordering them changes the constructor's signature for every caller.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A payment lot of a movement day, as offered for the accounting integration: its payments count
 * and total paid.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PagamentoLoteIntegracaoDTO {

    private Long entidade;

    private Long exercicio;

    private Long lote;

    private LocalDate dataMovimento;

    private SituacaoPagamentoLote situacao;

    private TipoPagamentoLote tipo;

    private String descricaoConvenio;

    /**
     * quantidadePagamentos and valorPago are totals supplied by whoever builds the row; nothing
     * here computes them.
     */
    private Long quantidadePagamentos;

    private BigDecimal valorPago;
}
