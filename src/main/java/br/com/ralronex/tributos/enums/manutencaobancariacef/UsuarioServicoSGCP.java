/*
 * Service user, carrying the text sent in the header.
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

/**
 * Service user sent in the USUARIO_SERVICO header field.
 */
public enum UsuarioServicoSGCP {
    /**
     * The value equals the constant's name; callers read getValue().
     */
    SGCBS02P("SGCBS02P");

    private final String value;

    UsuarioServicoSGCP(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
