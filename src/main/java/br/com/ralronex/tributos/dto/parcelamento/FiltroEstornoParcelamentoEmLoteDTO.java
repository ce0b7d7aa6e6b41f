/*
 * Turns optional filter fields into SQL fragments and matching named parameters for the
 * bulk-reversal query. buildFiltroEstornoParcelamentoEmLoteDTO appends one condition for each
 * non-null field. The two parcela builders return fixed conditions on dp.datavencimento.
 * getParameterSource binds every name those fragments use, and computes both date cut-offs from
 * today.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * Filter of the parcelamentos to reverse in bulk. The build methods give the SQL conditions that
 * the query file receives in its placeholders; their values are named parameters of
 * getParameterSource.
 */
@Data
public class FiltroEstornoParcelamentoEmLoteDTO {

    private Long tipoCadastro;

    private Long cadastroGeral;

    private LocalDate dataParcelamentoInicial;

    private LocalDate dataParcelamentoFinal;

    /**
     * Overdue parcelas count from this many days after the due date.
     */
    private Long diasVencidos = 90L;

    /**
     * Each fragment starts with " and ", so the result must follow an existing condition in the
     * query. When every field is null the result is an empty string and nothing is filtered.
     */
    public String buildFiltroEstornoParcelamentoEmLoteDTO() {
        StringBuilder filtro = new StringBuilder();
        if (Objects.nonNull(tipoCadastro)) {
            filtro.append(" and cg.tipocadastro = :tipoCadastro");
        }
        if (Objects.nonNull(cadastroGeral)) {
            filtro.append(" and cg.cadastrogeral = :cadastroGeral");
        }
        if (Objects.nonNull(dataParcelamentoInicial)) {
            filtro.append(" and p.dataparcelamento >= :dataParcelamentoInicial");
        }
        if (Objects.nonNull(dataParcelamentoFinal)) {
            filtro.append(" and p.dataparcelamento <= :dataParcelamentoFinal");
        }
        return filtro.toString();
    }

    /**
     * A parcela counts as overdue only if its due date is strictly before dataLimiteVencida, which
     * is today minus diasVencidos.
     */
    public String buildParcelaVencidaNoventaDias() {
        return " and dp.datavencimento < :dataLimiteVencida";
    }

    /**
     * A due date from today onwards counts as not yet due. With the default of 90, a parcela that
     * fell due between 90 days ago and yesterday is in neither set.
     */
    public String buildParcelaAvencer() {
        return " and dp.datavencimento >= :dataAtual";
    }

    public MapSqlParameterSource getParameterSource(Long entidade, Long exercicio) {
        // Both cut-offs come from this single LocalDate.now() in the JVM's default time zone, so
        // they always refer to the same day.
        LocalDate hoje = LocalDate.now();
        // Null filter fields are still bound, which is harmless because their conditions are only
        // emitted when they are non-null. A null diasVencidos falls back to 90, giving today minus
        // 90 days; setting diasVencidos to 30 gives today minus 30.
        return new MapSqlParameterSource()
                .addValue("entidade", entidade)
                .addValue("exercicio", exercicio)
                .addValue("tipoCadastro", tipoCadastro)
                .addValue("cadastroGeral", cadastroGeral)
                .addValue("dataParcelamentoInicial", dataParcelamentoInicial)
                .addValue("dataParcelamentoFinal", dataParcelamentoFinal)
                .addValue("dataLimiteVencida", hoje.minusDays(Objects.isNull(diasVencidos) ? 90L : diasVencidos))
                .addValue("dataAtual", hoje);
    }
}
