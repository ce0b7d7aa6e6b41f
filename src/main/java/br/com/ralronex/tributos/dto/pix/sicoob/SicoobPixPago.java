/*
 * Maps PIX payments reported by the bank into objects whose values stay as strings. The static to
 * method accepts either the wrapped webhook body or a bare array, and converts each element with
 * the ObjectMapper it is given.
 */
package br.com.ralronex.tributos.dto.pix.sicoob;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A PIX received by the bank: valor is a decimal string, horario an ISO instant with millis.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SicoobPixPago {

    private String endToEndId;

    private String txid;

    private String valor;

    private String horario;

    /**
     * The PIX of a webhook call: the body {"pix": [...]} or the bare array.
     */
    public static List<SicoobPixPago> to(JsonNode pixPagos, ObjectMapper objectMapper) {
        // If a pix field exists its value is used even when that value is not an array, and in
        // that case the result is empty.
        JsonNode lista = pixPagos.has("pix") ? pixPagos.get("pix") : pixPagos;
        List<SicoobPixPago> resultado = new ArrayList<>();
        // Any node that is not an array, such as an object or a JSON null, yields an empty list
        // instead of an error.
        if (lista.isArray()) {
            // Unknown fields in an element are skipped because of @JsonIgnoreProperties. valor and
            // horario are not parsed here.
            lista.forEach(pix -> resultado.add(objectMapper.convertValue(pix, SicoobPixPago.class)));
        }
        return resultado;
    }
}
