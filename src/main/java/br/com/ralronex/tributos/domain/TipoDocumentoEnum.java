/*
 * Fixed document types with their Long codes; this enum is not an EnumConverter, so callers read
 * getCodigo and there is no reverse lookup here.
 */
package br.com.ralronex.tributos.domain;

/**
 * Document types with a fixed meaning. The codigo is the tipoDocumento stored on the documents
 * (a Long).
 */
public enum TipoDocumentoEnum {
    /**
     * The codes run 1 to 6 in declaration order, but the code is getCodigo, not the ordinal, which
     * starts at 0.
     */
    CERTIDAO_CONTRIBUINTE(1L),
    CERTIDAO_CADASTRO_MUNICIPAL(2L),
    ALVARA_LOCALIZACAO(3L),
    ALVARA_LICENCA_SANITARIA(4L),
    ALVARA_TAXI(5L),
    CERTIDAO_DIVIDA_ATIVA(6L);

    private final Long codigo;

    TipoDocumentoEnum(Long codigo) {
        this.codigo = codigo;
    }

    public Long getCodigo() {
        return codigo;
    }
}
