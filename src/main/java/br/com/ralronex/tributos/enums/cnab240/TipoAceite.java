/*
 * Single-constant enum holding the Long code of the ACEITE acceptance option.
 */
package br.com.ralronex.tributos.enums.cnab240;

/**
 * Aceite of a CNAB 240 boleto. The codigo is compared with the id of CNAB240Aceite (a Long).
 */
public enum TipoAceite {
    /**
     * ACEITE has code 1, a Long so that it can be compared with Long ids.
     */
    ACEITE(1L);

    private final Long codigo;

    TipoAceite(Long codigo) {
        this.codigo = codigo;
    }

    public Long getCodigo() {
        return codigo;
    }
}
