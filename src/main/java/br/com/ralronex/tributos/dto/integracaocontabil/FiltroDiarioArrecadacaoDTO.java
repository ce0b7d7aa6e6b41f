/*
 * Turns the journal filter into SQL: buildWhereClause writes the conditions and
 * buildMapSqlParameter the matching named parameters. Each builder is gated on the same field
 * checks, so both must run on an unchanged filter and be edited together. Unset fields add neither
 * a condition nor a parameter.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Data;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * Filter of the daily collection journal: the accounting lots' days, their situation and kinds
 * (none given: every kind).
 */
@Data
public class FiltroDiarioArrecadacaoDTO {

    private LocalDate dataArrecadacaoInicial;

    private LocalDate dataArrecadacaoFinal;

    private SituacaoIntegracaoContabil situacaoIntegracaoContabil;

    /**
     * Starts as an empty list, and an empty list means no condition on the kind; it must not be
     * set to null, as both builders call isEmpty on it.
     */
    private List<TipoMovimento> tiposMovimento = new ArrayList<>();

    /**
     * Conditions on the accounting lot for the fields set, each starting with "and", with named
     * parameters that buildMapSqlParameter binds.
     */
    public String buildWhereClause() {
        List<String> condicoes = new ArrayList<>();
        if (Objects.nonNull(dataArrecadacaoInicial)) {
            condicoes.add("and lotecontabil.datalote >= :dataArrecadacaoInicial");
        }
        if (Objects.nonNull(dataArrecadacaoFinal)) {
            condicoes.add("and lotecontabil.datalote <= :dataArrecadacaoFinal");
        }
        if (Objects.nonNull(situacaoIntegracaoContabil)) {
            condicoes.add("and lotecontabil.situacaointegracaocontabil = :situacaoIntegracaoContabil");
        }
        if (!tiposMovimento.isEmpty()) {
            condicoes.add("and lotecontabil.tipolote in (:tiposMovimento)");
        }
        // No condition gives an empty string; with only the first day set, the result is the
        // single line comparing datalote with :dataArrecadacaoInicial.
        return String.join("\n   ", condicoes);
    }

    public MapSqlParameterSource buildMapSqlParameter() {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        if (Objects.nonNull(dataArrecadacaoInicial)) {
            // Dates are bound as java.sql.Date typed as DATE.
            parameters.addValue("dataArrecadacaoInicial", Date.valueOf(dataArrecadacaoInicial), Types.DATE);
        }
        if (Objects.nonNull(dataArrecadacaoFinal)) {
            parameters.addValue("dataArrecadacaoFinal", Date.valueOf(dataArrecadacaoFinal), Types.DATE);
        }
        if (Objects.nonNull(situacaoIntegracaoContabil)) {
            // Enums are bound by name, matching how situacaointegracaocontabil and tipolote are
            // stored.
            parameters.addValue("situacaoIntegracaoContabil", situacaoIntegracaoContabil.name());
        }
        if (!tiposMovimento.isEmpty()) {
            // The list of names is expanded by the named-parameter template into the in (...)
            // list.
            parameters.addValue("tiposMovimento", tiposMovimento.stream().map(TipoMovimento::name).collect(Collectors.toList()));
        }
        return parameters;
    }
}
