/*
 * Read-only view of one refund for display, with user, deduction reason and situation already
 * resolved to text; Lombok supplies the accessors.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A refund made from a taxpayer credit.
 */
@Data
public class DevolucaoCreditoDTO {

    private Long id;

    private BigDecimal valor;

    private LocalDate data;

    private String usuario;

    private String motivoDeducao;

    private String situacao;
}
