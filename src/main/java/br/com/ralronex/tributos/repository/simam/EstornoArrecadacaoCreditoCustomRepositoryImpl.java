/*
 * Lists the headers of tceArrecadacaoTipoCreditoEst whose dtEstorno lies in a date range and that
 * reach the given entidade through at least one linked row of tribdebitoparcelareceita. The method
 * binds the entidade and both dates, then runs native SQL through NamedParameterJdbcTemplate. Each
 * row is mapped into EstornoArrecadacaoCreditoCargaExistenteDTO with
 * RalronexBeanPropertyRowMapper.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.simam.EstornoArrecadacaoCreditoCargaExistenteDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class EstornoArrecadacaoCreditoCustomRepositoryImpl implements EstornoArrecadacaoCreditoCustomRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Reversal headers of the period with a link to a parcel of the entidade.
     */
    @Override
    public List<EstornoArrecadacaoCreditoCargaExistenteDTO> getCargaExistente(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        // A null date fails here in Date.valueOf before any SQL runs. Types.DATE sends both dates
        // without a time part.
        parameters.addValue("dataInicial", Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue("dataFinal", Date.valueOf(dataFinal), Types.DATE);

        // The exists subquery pools the links from tcepagamentoarrtipocreditoest and
        // tcecreditoarrtipocreditoest, so a header qualifies through either table. exists returns
        // each header at most once, however many of its parcels belong to the entidade, so no
        // distinct is needed. union all keeps duplicate links, which does not matter here.
        // Ordering is by number, then year.
        String sql = "select e.idtcearrtipocreditoest as idTceArrTipoCreditoEst, e.nrArrecadacao, e.nrAnoArrecadacao, e.dtEstorno " +
                "from tceArrecadacaoTipoCreditoEst e " +
                "where e.dtEstorno between :dataInicial and :dataFinal " +
                "and exists (select 1 from (select p.idtcearrtipocreditoest, p.iddebitoparcelareceita from tcepagamentoarrtipocreditoest p " +
                "                           union all " +
                "                           select c.idtcearrtipocreditoest, c.iddebitoparcelareceita from tcecreditoarrtipocreditoest c) l " +
                "            join tribdebitoparcelareceita tdpr on tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita " +
                "            where l.idtcearrtipocreditoest = e.idtcearrtipocreditoest and tdpr.entidade = :entidade) " +
                "order by e.nrEstorno, e.nrAnoEstorno";

        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(EstornoArrecadacaoCreditoCargaExistenteDTO.class));
    }
}
