/*
 * Holds where a generated parcelamento contract can be fetched: a download URL and a path in the
 * store.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.Data;

/**
 * A stored parcelamento contract: its download URL and its key in the file store.
 */
@Data
public class ImprimirContratoDTO {

    private String urlContrato;

    private String fullPath;
}
