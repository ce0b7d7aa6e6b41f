/*
 * Reads the items of one debt query (idconsulta) from tribconsultadebitoitem through plain JDBC,
 * either as grouped pages or as a single total row. findDebitos chooses the grouping columns and
 * counts the grouped rows for the page total. It then fetches one page ordered by those same
 * columns. getResumo sums every item of the query into one row. Both use the same VALORES sums, so
 * page rows and the summary are added up the same way.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.domain.ConsultaDebitoTipoAgrupamento;
import br.com.ralronex.tributos.dto.ConsultaDebitoItemDTO;
import br.com.ralronex.tributos.dto.ConsultaDebitoValoresDTO;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * The items (TRIBCONSULTADEBITOITEM) of a debt query, grouped and summed.
 */
@RequiredArgsConstructor
public class ConsultaDebitoCustomRepositoryImpl implements ConsultaDebitoCustomRepository {

    /**
     * The aliases are camel case so they line up with the property names of the item and summary
     * DTOs.
     */
    private static final String VALORES = "sum(valor) as valor, sum(valorjuros) as valorJuros, sum(valormulta) as valorMulta, "
            + "sum(valorcorrecao) as valorCorrecao, sum(valorliquido) as valorLiquido";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    @Override
    public Page<ConsultaDebitoItemDTO> findDebitos(Long idConsulta, String tipoAgrupamento, Pageable pageable) {
        // First-load balance grouping drops iddebito and parcela, giving one row per cadastro,
        // exercicio and divida; any other value, null included, groups down to the parcela. For
        // example, two debits of the same divida and exercicio with 3 parcelas each give 1 row
        // here but 6 rows otherwise.
        String grupo = ConsultaDebitoTipoAgrupamento.SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA.getValue().equals(tipoAgrupamento)
                ? "tipocadastro, cadastrogeral, exercicio, divida"
                : "tipocadastro, cadastrogeral, exercicio, divida, iddebito, parcela";
        String agrupado = "select " + grupo + ", " + VALORES + " from tribconsultadebitoitem where idconsulta = :idConsulta group by " + grupo;
        MapSqlParameterSource parametros = new MapSqlParameterSource("idConsulta", idConsulta)
                .addValue("limite", pageable.getPageSize())
                .addValue("inicio", pageable.getOffset());
        // The count wraps the grouped query, so the total counts groups, not raw items. The limite
        // and inicio values in the shared map are simply not referenced here.
        Long total = jdbcTemplate.queryForObject("select count(*) from (" + agrupado + ") g", parametros, Long.class);
        // Ordering by every grouping column gives each page a fixed order. The offset comes from
        // the Pageable, so page 2 of size 20 starts at row 40.
        List<ConsultaDebitoItemDTO> itens = jdbcTemplate.query(agrupado + " order by " + grupo + " limit :limite offset :inicio",
                parametros, new RalronexBeanPropertyRowMapper<>(ConsultaDebitoItemDTO.class));
        return new PageImpl<>(itens, pageable, total);
    }

    @Override
    public ConsultaDebitoValoresDTO getResumo(Long idConsulta) {
        // When the query has no items, count gives 0 and every sum is null.
        return jdbcTemplate.queryForObject("select count(distinct iddebito) as quantidadeDebitos, " + VALORES
                        + " from tribconsultadebitoitem where idconsulta = :idConsulta",
                new MapSqlParameterSource("idConsulta", idConsulta), new RalronexBeanPropertyRowMapper<>(ConsultaDebitoValoresDTO.class));
    }
}
