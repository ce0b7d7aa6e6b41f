/*
 * Keeps one total per statement identifier; the identifier is fixed at construction and only add
 * changes the value.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum;

import java.math.BigDecimal;
import java.util.Objects;

import lombok.Getter;

/**
 * A running total of a debt statement.
 */
@Getter
public class TotalExtratoDebitoDTO {

    private final TipoExtratoDebitoEnum identificador;

    private BigDecimal valor;

    public TotalExtratoDebitoDTO(TipoExtratoDebitoEnum identificador, BigDecimal valor) {
        this.identificador = identificador;
        this.valor = valor;
    }

    /**
     * A null parcela leaves the total as it was; valor must be non-null from the constructor, or
     * the first non-null add throws.
     */
    public void add(BigDecimal parcela) {
        if (Objects.nonNull(parcela)) {
            valor = valor.add(parcela);
        }
    }
}
