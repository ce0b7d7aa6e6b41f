/*
 * Holds a day, an optional entidade and an optional tributo code, and turns the last two into SQL
 * text appended to queries whose rows carry the alias X.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import lombok.Data;

/**
 * Filter of the collections by tributo of one day (dataLancamento). tributo is a tributo code
 * (letters and digits only); credits, which have no tributo, come under the code CREDITO.
 */
@Data
public class FiltroArrecadacaoPorTributoDTO {

    @NotNull
    private LocalDate dataLancamento;

    private Long entidade;

    @Pattern(regexp = "\\w*")
    private String tributo;

    /**
     * Conditions over the rows X of each query (columns entidade and tributo), each starting with
     * "AND"; empty when nothing besides the day is set.
     */
    public String getWhereClausule() {
        // Each condition starts with AND, so the result can follow an existing WHERE. Entidade 3
        // and tributo TX1 give "AND X.ENTIDADE = 3 AND X.TRIBUTO = 'TX1'".
        List<String> condicoes = new ArrayList<>();
        if (entidade != null) {
            condicoes.add(String.format("AND X.ENTIDADE = %d", entidade));
        }
        // An empty code adds nothing, the same as null.
        if (tributo != null && !tributo.isEmpty()) {
            condicoes.add(String.format("AND X.TRIBUTO = '%s'", tributo));
        }
        return String.join(" ", condicoes);
    }
}
