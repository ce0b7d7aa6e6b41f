/*
 * Lists the headers of tceLancCreditoEst dated within a range that link, through
 * tcedebitolanccreditoest, to rows of tribdebitoparcelareceita owned by the given entidade. The
 * method binds the three parameters and runs native SQL with NamedParameterJdbcTemplate. Each row
 * is mapped into EstornoLancamentoCreditoCargaExistenteDTO. EstornoLancamentoCreditoRepository
 * extends the interface this class implements.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoCargaExistenteDTO;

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
public class EstornoLancamentoCreditoCustomRepositoryImpl implements EstornoLancamentoCreditoCustomRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Reversal headers of the period with a parcel of the entidade.
     */
    @Override
    public List<EstornoLancamentoCreditoCargaExistenteDTO> getCargaExistenteEstornoLancamentoCredito(Long entidade, LocalDate dataInicial,
                                                                                                    LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        // Null dates throw NullPointerException in Date.valueOf. Types.DATE binds them without a
        // time part.
        parameters.addValue("dataInicial", Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue("dataFinal", Date.valueOf(dataFinal), Types.DATE);

        // The joins yield one row per linked parcel of the entidade, and distinct collapses these:
        // a header with three such parcels gives three joined rows and one result. The id is
        // aliased id for the mapper. Rows come back in id order, and between keeps both end dates.
        String sql = "select distinct e.idtcelanccreditoest as id, e.nrCredito, e.nrAnoCredito, e.cdControleLeiAto, e.dtEstorno " +
                "from tceLancCreditoEst e " +
                "join tcedebitolanccreditoest l on l.idtcelanccreditoest = e.idtcelanccreditoest " +
                "join tribdebitoparcelareceita tdpr on tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita " +
                "where tdpr.entidade = :entidade " +
                "and e.dtEstorno between :dataInicial and :dataFinal " +
                "order by e.idtcelanccreditoest";

        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(EstornoLancamentoCreditoCargaExistenteDTO.class));
    }
}
