/*
 * Open and paid-off agreement states with Long codes 1 and 2. These sit one above their ordinals 0
 * and 1, so ordinal() cannot stand in for getValue.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum SituacaoParcelamentoEnum implements EnumConverter<SituacaoParcelamentoEnum, Long> {

    ABERTO(1L),
    QUITADO(2L);

    private final Long value;

    SituacaoParcelamentoEnum(Long value) {
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }
}
