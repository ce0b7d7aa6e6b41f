/*
 * Runs each parcelamento query by loading its SQL text from a classpath resource and mapping the
 * result rows onto DTOs with RalronexBeanPropertyRowMapper. The single-id lookups pass the id
 * positionally through JdbcTemplate as the only bound argument. The batch-reversal search takes a
 * different path: it splices filter fragments built by the filter DTO into markers in its SQL,
 * then binds the named values the same DTO supplies through NamedParameterJdbcTemplate.
 */
package br.com.ralronex.tributos.repository.parcelamento.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.FiltroEstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoParcelasDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoIdDTO;
import br.com.ralronex.tributos.repository.parcelamento.ParcelamentoRepositoryCustom;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class ParcelamentoRepositoryImpl implements ParcelamentoRepositoryCustom {

    /**
     * Classpath locations of the SQL scripts; each method reads its script through FileUtils on
     * every call rather than caching it.
     */
    private final static String DEBITO_ORIGEM = "br/com/ralronex/tributos/repository/parcelamento-debito-origem.sql";
    private final static String DEBITO_NOVO = "br/com/ralronex/tributos/repository/parcelamento-debito-novo.sql";
    private final static String DEBITO_PARCELAS = "br/com/ralronex/tributos/repository/parcelamento-debito-parcelas.sql";
    private final static String PARCELAMENTO_QUITADO = "br/com/ralronex/tributos/repository/parcelamento-quitado.sql";
    private static final String PARCELAMENTO_ESTORNO_LOTES = "br/com/ralronex/tributos/repository/find-estorno-parcelamento-em-lote.sql";

    /**
     * Used for the queries that take the id as a positional argument.
     */
    private final JdbcTemplate jdbcTemplate;
    /**
     * Used only for the batch-reversal search, which needs named parameters.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public ParcelamentoRepositoryImpl(JdbcTemplate jdbcTemplate,
            NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Override
    public List<ParcelamentoDebitoDTO> findParcelamentoDebitoOrigem(Long id) {
        String sql = FileUtils.readResourceAsString(DEBITO_ORIGEM);
        return jdbcTemplate.query(sql, new Object[]{id}, new RalronexBeanPropertyRowMapper<>(ParcelamentoDebitoDTO.class));
    }

    @Override
    public List<ParcelamentoDebitoDTO> findParcelamentoDebitoNovo(Long id) {
        String sql = FileUtils.readResourceAsString(DEBITO_NOVO);
        return jdbcTemplate.query(sql, new Object[]{id}, new RalronexBeanPropertyRowMapper<>(ParcelamentoDebitoDTO.class));
    }

    @Override
    public List<ParcelamentoDebitoParcelasDTO> findParcelamentoDebitoParcelas(Long id) {
        String sql = FileUtils.readResourceAsString(DEBITO_PARCELAS);
        return jdbcTemplate.query(sql, new Object[]{id}, new RalronexBeanPropertyRowMapper<>(ParcelamentoDebitoParcelasDTO.class));
    }

    @Override
    public Boolean parcelamentoComDebitosQuitados(Long id) {
        String sql = FileUtils.readResourceAsString(PARCELAMENTO_QUITADO);
        // The row contents are ignored: the method answers true when the script returns at least
        // one row and false for an empty result, so it never returns null.
        return !this.jdbcTemplate.query(sql, new Object[]{id}, new RalronexBeanPropertyRowMapper<>(ParcelamentoIdDTO.class)).isEmpty();
    }

    @Override
    public List<EstornoParcelamentoEmLoteDTO> findParcelamentosParaEstornoEmLote(FiltroEstornoParcelamentoEmLoteDTO filtroEstornoParcelamentoEmLoteDTO,
            Long entidade, Long exercicio) {

        // The three $[...] markers are replaced as plain text by fragments the filter DTO builds;
        // String.replace swaps every occurrence, and a marker absent from the script leaves the
        // SQL unchanged. Any named parameter a fragment adds must be bound by getParameterSource
        // below, or the query fails for a missing value.
        String sql = FileUtils.readResourceAsString(PARCELAMENTO_ESTORNO_LOTES)
                .replace("$[FiltroDesfazerParcelamento]", filtroEstornoParcelamentoEmLoteDTO.buildFiltroEstornoParcelamentoEmLoteDTO())
                .replace("$[FiltroParcelasDesfazerParcelamento]", filtroEstornoParcelamentoEmLoteDTO.buildParcelaVencidaNoventaDias())
                .replace("$[FiltroParcelasVencer]", filtroEstornoParcelamentoEmLoteDTO.buildParcelaAvencer());

        // entidade and exercicio reach the query only through the parameter source the filter DTO
        // builds from them.
        MapSqlParameterSource parametros = filtroEstornoParcelamentoEmLoteDTO.getParameterSource(entidade, exercicio);

        return namedParameterJdbcTemplate.query(sql, parametros, new RalronexBeanPropertyRowMapper<>(EstornoParcelamentoEmLoteDTO.class));
    }
}
