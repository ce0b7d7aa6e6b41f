/*
 * Flat search row with no logic. Since it is filled by column name, each field must match a query
 * column alias, so renaming a field means renaming the alias too.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A payment in search results; filled from the query by column name.
 */
@Data
public class PagamentoDTO {

    private Long entidade;

    private Long exercicioPagamento;

    private Long pagamento;

    private Long exercicioLote;

    private Long lote;

    private Long sequenciaLote;

    private LocalDate dataPagamento;

    private LocalDate dataMovimento;

    private LocalDate dataCredito;

    private BigDecimal valorPago;

    private Long bloqueto;

    private Long exercicioBloqueto;

    private String nossoNumero;

    /**
     * A numeric code here, not the TipoCadastro enum the other DTOs use.
     */
    private Long tipoCadastro;

    private Long cadastroGeral;

    private String nomePessoa;

    private Boolean estornado;
}
