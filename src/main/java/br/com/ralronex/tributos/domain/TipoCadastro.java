/*
 * Gives each kind its Long code through getValue and back through fromValue. It also answers two
 * questions: whether the kind is mobiliário, and whether it accepts ISS debts.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

/**
 * Kind of cadastro, stored as its code in the tipocadastro columns (1 imobiliário, 2 mobiliário,
 * 9 avulso, as the native SQL filters).
 */
public enum TipoCadastro implements EnumConverter<TipoCadastro, Long> {

    IMOBILIARIO(1L, "Imobiliário"),
    MOBILIARIO(2L, "Mobiliário"),
    AVULSO(9L, "Avulso");

    private final Long value;
    private final String descricao;

    TipoCadastro(Long value, String descricao) {
        this.value = value;
        this.descricao = descricao;
    }

    @Override
    public Long getValue() {
        return value;
    }

    public String getDescricao() {
        return descricao;
    }

    public boolean isMobiliario() {
        return this == MOBILIARIO;
    }

    /**
     * ISS debts are launched only on mobiliário and avulso cadastros.
     */
    public Boolean permiteEmissaoDebitoISS() {
        // Returns a boxed Boolean that is never null; IMOBILIARIO gives false.
        return this == MOBILIARIO || this == AVULSO;
    }

    /**
     * Null gives null; a code of no constant throws IllegalArgumentException.
     */
    public static TipoCadastro fromValue(Long value) {
        // A missing code gives no kind rather than an exception.
        if (value == null) {
            return null;
        }
        // Compares with Long.equals, so 2L finds MOBILIARIO whatever Long instance carries it.
        for (TipoCadastro tipoCadastro : values()) {
            if (tipoCadastro.value.equals(value)) {
                return tipoCadastro;
            }
        }
        // For example 3 gives "Tipo de cadastro inválido: 3"; %d accepts a Long.
        throw new IllegalArgumentException(String.format("Tipo de cadastro inválido: %d", value));
    }
}
