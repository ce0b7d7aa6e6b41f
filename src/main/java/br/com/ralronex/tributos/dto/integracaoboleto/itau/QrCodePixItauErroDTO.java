/*
 * Reads the PIX API's error body while ignoring unknown properties, and joins it into one message
 * through getErrosConcatenado; the status is kept but is not part of that message.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.itau;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Error answered by the PIX API: title, detail and the violated fields.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class QrCodePixItauErroDTO {

    private String title;

    private Integer status;

    private String detail;

    private List<Violacao> violacoes = new ArrayList<>();

    /**
     * Title, detail and each violation ("propriedade: razao"), the present ones joined by " - ".
     */
    @JsonIgnore
    public String getErrosConcatenado() {
        // A violation without a property shows its reason alone, and a null violation list adds
        // nothing.
        Stream<String> erros = Objects.isNull(violacoes) ? Stream.empty() : violacoes.stream()
                .map(violacao -> StringUtils.isEmpty(violacao.getPropriedade()) ? violacao.getRazao()
                        : violacao.getPropriedade() + ": " + violacao.getRazao());
        // Empty or null parts are dropped: title "Erro", no detail and a violation of valor with
        // reason invalido give "Erro - valor: invalido". With nothing present the result is an
        // empty string.
        return Stream.concat(Stream.of(title, detail), erros)
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.joining(" - "));
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Violacao {

        private String razao;

        private String propriedade;
    }
}
