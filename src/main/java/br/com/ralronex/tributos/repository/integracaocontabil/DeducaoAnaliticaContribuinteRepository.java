/*
 * Runs a SQL file kept on the classpath through Spring's NamedParameterJdbcTemplate to list
 * taxpayer deductions of one entidade between two dates. The filter DTO supplies the entidade and
 * both dates, and each result row is mapped onto DeducaoAnaliticaContribuinteConsultaDTO.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaocontabil.DeducaoAnaliticaContribuinteConsultaDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroDeducaoAnaliticaContribuinteDTO;

import java.sql.Date;
import java.sql.Types;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * The deductions granted to taxpayers in the accounted items of the entidade's lots of a period.
 */
@Repository
public class DeducaoAnaliticaContribuinteRepository {

    /**
     * Classpath location of the SQL text, which must use the named parameters entidade,
     * dataInicial and dataFinal that are bound below.
     */
    private static final String QUERY_DEDUCOES = "br/com/ralronex/tributos/repository/integracaocontabil/find-deducoes-analiticas-contribuinte.sql";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public DeducaoAnaliticaContribuinteRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    public List<DeducaoAnaliticaContribuinteConsultaDTO> findAllDeducoesAnaliticasContribuinte(FiltroDeducaoAnaliticaContribuinteDTO filtro) {
        // Both dates pass through java.sql.Date.valueOf, so a null start or end date in the filter
        // throws before any SQL runs. Binding them as Types.DATE sends no time part.
        MapSqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("entidade", filtro.getIdEntidade())
                .addValue("dataInicial", Date.valueOf(filtro.getDataDeducaoInicial()), Types.DATE)
                .addValue("dataFinal", Date.valueOf(filtro.getDataDeducaoFinal()), Types.DATE);
        // The file is read through FileUtils on each call and run with the bound parameters; each
        // row becomes one DTO through the row mapper, and no rows give an empty list.
        return namedParameterJdbcTemplate.query(FileUtils.readResourceAsString(QUERY_DEDUCOES), parameters,
                new RalronexBeanPropertyRowMapper<>(DeducaoAnaliticaContribuinteConsultaDTO.class));
    }
}
