/*
 * Fine kinds, each identified by a Long code. The codes start at zero, and SEM_MULTA holds 0.
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

/**
 * Kind of multa, matched against the id of CNAB240CodigoMulta. The codigo is a Long because it is
 * compared with Long.equals; any other type would never match.
 */
public enum TipoMulta {
    /**
     * These two codes are the only fine kinds that can be matched, so any other id finds no
     * constant.
     */
    SEM_MULTA(0L),
    VALOR_FIXO(1L);

    private final Long codigo;

    TipoMulta(Long codigo) {
        this.codigo = codigo;
    }

    public Long getCodigo() {
        return codigo;
    }
}
