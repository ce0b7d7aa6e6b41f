/*
 * Carries the period, an optional entity and the kind for the collection-by-kind queries, and
 * turns the first three into a SQL WHERE clause over the alias X.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Filter of the collection-by-kind queries. tipo is needed only by the detail query.
 */
@Data
public class ArrecadacaoPorTipoFiltroDTO {

    private ArrecadacaoPorTipo tipo;

    private Long entidade;

    @NotNull
    private LocalDate dataInicial;

    @NotNull
    private LocalDate dataFinal;

    /**
     * WHERE clause over the wrapped query X, whose SQL files must expose ENTIDADE and DATAMOVIMENTO.
     * The values are typed (Long, ISO dates), so they are written into the text; empty when nothing
     * is set.
     */
    public String buildFiltro() {
        // Conditions are added in the order entidade, start, end and joined with AND. Example:
        // entidade 5 with both dates null gives "WHERE X.ENTIDADE = 5". LocalDate prints as ISO
        // yyyy-MM-dd inside the quotes. The method does not depend on the @NotNull checks having
        // run.
        List<String> condicoes = new ArrayList<>();
        if (entidade != null) {
            condicoes.add(String.format("X.ENTIDADE = %d", entidade));
        }
        if (dataInicial != null) {
            condicoes.add(String.format("X.DATAMOVIMENTO >= '%s'", dataInicial));
        }
        if (dataFinal != null) {
            condicoes.add(String.format("X.DATAMOVIMENTO <= '%s'", dataFinal));
        }
        // When no field is set, no clause is returned, so the wrapped query runs unfiltered.
        return condicoes.isEmpty() ? "" : "WHERE " + String.join(" AND ", condicoes);
    }
}
