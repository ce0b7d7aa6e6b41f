/*
 * Lists the rows of tceatualizamonecredest whose dtEstorno lies in a date range, across all
 * entidades, through NamedParameterJdbcTemplate. Each row is mapped into
 * EstornoAtualizacaoCreditoCargaExistenteDTO with RalronexBeanPropertyRowMapper.
 * EstornoAtualizacaoCreditoRepository also extends the interface this class implements.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoCargaExistenteDTO;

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
public class EstornoAtualizacaoCreditoCustomRepositoryImpl implements EstornoAtualizacaoCreditoCustomRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<EstornoAtualizacaoCreditoCargaExistenteDTO> getCargaExistente(LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // A null bound throws NullPointerException in Date.valueOf. Both ends are bound as SQL
        // DATE.
        parameters.addValue("dataInicial", Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue("dataFinal", Date.valueOf(dataFinal), Types.DATE);

        // The id column is aliased idTceAtualizaMoneCredEst and cdControleLeiAto is aliased idAto,
        // which gives the mapper those names. between includes both dates. Sorting is by number
        // first, then year.
        String sql = "select e.idtceatualizamonecredest as idTceAtualizaMoneCredEst, e.nrAtualizacao, e.nrAnoAtualizacao, e.dtEstorno, " +
                "e.cdControleLeiAto as idAto " +
                "from tceatualizamonecredest e " +
                "where e.dtEstorno between :dataInicial and :dataFinal " +
                "order by e.nrEstorno, e.nrAnoEstorno";

        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoCreditoCargaExistenteDTO.class));
    }
}
