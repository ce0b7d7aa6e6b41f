/*
 * Names the situations of a cadastro comunicado, each with the String stored through EnumConverter
 * and a label for display; the two address situations are chosen from a list of inconsistencies
 * rather than set by hand.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;

import java.util.List;

public enum SituacaoComunicadoCadastro implements EnumConverter<SituacaoComunicadoCadastro, String> {

    ENDERECO_VALIDADO("ENDERECO_VALIDADO", "Endereço validado"),
    PROBLEMA_NO_ENDERECO("PROBLEMA_NO_ENDERECO", "Problema no endereço"),
    IMPRESSO("IMPRESSO", "Impresso"),
    CANCELADO("CANCELADO", "Cancelado");

    private final String value;

    private final String descricao;

    SituacaoComunicadoCadastro(String value, String descricao) {
        this.value = value;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return value;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * No inconsistency (see ComunicadoCadastro.getInconsistencias) means the address is validated.
     */
    public static SituacaoComunicadoCadastro validateEnderecoPorInconsistencia(List<String> inconsistencias) {
        // Example: an empty list gives ENDERECO_VALIDADO and a list with one entry gives
        // PROBLEMA_NO_ENDERECO; a null list throws NullPointerException.
        return inconsistencias.isEmpty() ? ENDERECO_VALIDADO : PROBLEMA_NO_ENDERECO;
    }
}
