/*
 * Runs a single native SQL query through NamedParameterJdbcTemplate to pair each given debit with
 * its dívida and with the forma de pagamento and convênio set for that dívida in an exercício.
 * Rows map by column alias onto DividaFormaPagamentoConvenioDTO.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.DividaFormaPagamentoConvenioDTO;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Lombok builds the constructor for the final template field, so the template is injected through
 * it.
 */
@RequiredArgsConstructor
public class DividaFormaPagamentoCustomRepositoryImpl implements DividaFormaPagamentoCustomRepository {

    /**
     * The configuration and the convênio are left-joined, so a debit without them still yields a
     * row with both columns null. The configuration is looked up in the exercício passed in, not
     * the debit's own. A dívida with several matching configuration rows repeats the debit once
     * per row.
     */
    private static final String SQL = "select d.iddebito as idDebito, d.guiarecolhimento as divida, "
            + "gfp.formapagamento as formaPagamento, mb.convenio as convenio "
            + "from tribdebito d "
            + "left join tribguiaformapagamento gfp on gfp.entidade = d.entidade and gfp.exercicio = :exercicio "
            + "and gfp.guiarecolhimento = d.guiarecolhimento and gfp.formapagamento = :formaPagamento "
            + "left join tribmodelobloqueto mb on mb.id = gfp.modeloboleto "
            + "where d.iddebito in (:debitos)";

    /**
     * Used only by the single query method.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * debitos must not be null.
     */
    @Override
    public List<DividaFormaPagamentoConvenioDTO> findDividaFormaPagamentoByIdDebitoAndFormaPagamentoAndExercicio(List<Long> debitos,
                                                                                                                Long formaPagamento,
                                                                                                                Long exercicio) {
        // Returns early because "in ()" with no values is not valid SQL.
        if (debitos.isEmpty()) {
            return List.of();
        }
        // NamedParameterJdbcTemplate expands the list bound to debitos into one placeholder per
        // id.
        MapSqlParameterSource parametros = new MapSqlParameterSource()
                .addValue("debitos", debitos)
                .addValue("formaPagamento", formaPagamento)
                .addValue("exercicio", exercicio);
        // Ids that match no debit simply produce no row.
        return jdbcTemplate.query(SQL, parametros, new RalronexBeanPropertyRowMapper<>(DividaFormaPagamentoConvenioDTO.class));
    }
}
