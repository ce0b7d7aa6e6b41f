/*
 * Deserializes one page of a received-PIX query; unknown fields are ignored at both levels.
 */
package br.com.ralronex.tributos.dto.pix.sicoob;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A page of received PIX: the query window and paging, and the PIX of the page.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SicoobPixPagoResponse {

    private Parametros parametros;

    /**
     * Starts empty, so a response with no pix field leaves an empty list. An explicit JSON null
     * replaces the list with null.
     */
    private List<SicoobPixPago> pix = new ArrayList<>();

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Parametros {

        /**
         * inicio and fim are kept as the raw strings from the response and are not parsed.
         */
        private String inicio;

        private String fim;

        private SicoobPixPagoPaginacao paginacao;
    }
}
