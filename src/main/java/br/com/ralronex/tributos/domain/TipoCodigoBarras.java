/*
 * Each layout stores its code text and a constructor reference; getNossoNumero builds a new
 * generator on every call, and fromValue turns stored text back into a constant through a lookup
 * built once.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import java.util.function.Supplier;

/**
 * Barcode layout of a convênio. Each layout names the generator of its nosso número and barcode
 * when the boleto is not registered online.
 */
public enum TipoCodigoBarras implements EnumConverter<TipoCodigoBarras, String> {
    /**
     * Two layouts share NossoNumeroFebraban; only the first uses NossoNumeroBancoBrasil.
     */
    BOLETO_BANCARIO_BB_CONVENIO_7_POSICOES("BOLETO_BANCARIO_BB_CONVENIO_7_POSICOES", NossoNumeroBancoBrasil::new),
    BOLETO_BANCARIO_SICRED_CNAB240_COM_REGISTRO("BOLETO_BANCARIO_SICRED_CNAB240_COM_REGISTRO", NossoNumeroFebraban::new),
    DAM_SEGMENTO_9("DAM_SEGMENTO_9", NossoNumeroFebraban::new);

    private static final EnumValues<TipoCodigoBarras, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoCodigoBarras.class);

    private final String value;
    /**
     * Kept as a Supplier rather than an instance, so callers never share one generator's state.
     */
    private final Supplier<NossoNumero> nossoNumero;

    TipoCodigoBarras(String value, Supplier<NossoNumero> nossoNumero) {
        this.value = value;
        this.nossoNumero = nossoNumero;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Each call runs the constructor again; keep the result if the same generator is needed across
     * several steps.
     */
    public NossoNumero getNossoNumero() {
        return nossoNumero.get();
    }

    public static TipoCodigoBarras fromValue(String value) {
        return ENUM_VALUES.getEnum(value);
    }
}
