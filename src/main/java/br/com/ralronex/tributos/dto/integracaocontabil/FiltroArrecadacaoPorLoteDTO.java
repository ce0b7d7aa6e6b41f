/*
 * Carries the filter of the payment-lot search and renders its optional parts as SQL text. The
 * movement day is required by validation but is not written by buildFiltro. Every other field,
 * when set, adds exactly one condition.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Filter of the collections by payment lot of one movement day. contaBancaria and convenio are the
 * codes the users know (not the ids); tipoLote is MANUAL or BANCARIO.
 */
@Data
public class FiltroArrecadacaoPorLoteDTO {

    @NotNull
    private LocalDate dataMovimento;

    private Long exercicio;

    private Long lote;

    private Long contaBancaria;

    private Long convenio;

    private TipoLote tipoLote;

    public enum TipoLote {
        MANUAL,
        BANCARIO
    }

    /**
     * Conditions added to the lot query's where clause, each starting with "and". The values are
     * typed (numbers, an enum), so they are written into the text.
     */
    public String buildFiltro() {
        List<String> condicoes = new ArrayList<>();
        if (exercicio != null) {
            condicoes.add(String.format("and lote.exercicio = %d", exercicio));
        }
        if (lote != null) {
            condicoes.add(String.format("and lote.lote = %d", lote));
        }
        if (contaBancaria != null) {
            condicoes.add(String.format("and contabancaria.contabancaria = %d", contaBancaria));
        }
        if (convenio != null) {
            condicoes.add(String.format("and convenio.convenio = %d", convenio));
        }
        if (tipoLote != null) {
            // MANUAL matches only 'S'; BANCARIO also takes lots whose lotemanual is null, through
            // coalesce.
            condicoes.add(TipoLote.MANUAL.equals(tipoLote) ? "and lote.lotemanual = 'S'"
                    : "and coalesce(lote.lotemanual, 'N') = 'N'");
        }
        // Conditions are joined by a newline and indentation, and with no field set the result is
        // an empty string. For example, lote 3 and convenio 12 give two lines: and lote.lote = 3
        // and and convenio.convenio = 12.
        return String.join("\n   ", condicoes);
    }
}
