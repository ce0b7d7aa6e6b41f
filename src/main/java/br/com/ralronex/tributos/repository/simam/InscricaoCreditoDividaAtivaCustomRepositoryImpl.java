/*
 * Lists the inscriptions in tceinsccreditoda dated within a range whose origin parcels, linked
 * through tcedebitoinsccreditoda, belong to the given entidade. Each row is mapped into
 * InscricaoDividaAtivaDTO with RalronexBeanPropertyRowMapper. The single method binds four named
 * parameters and runs native SQL through NamedParameterJdbcTemplate.
 * InscricaoCreditoDividaAtivaRepository extends the interface this class implements.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.simam.InscricaoDividaAtivaDTO;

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
public class InscricaoCreditoDividaAtivaCustomRepositoryImpl implements InscricaoCreditoDividaAtivaCustomRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * One row per inscription of the entidade in the period, with the caller's person id echoed back.
     */
    @Override
    public List<InscricaoDividaAtivaDTO> findLancamentos(Long entidade, Long idPessoa, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        // idPessoa takes part in no condition. It only fills a constant output column, so every
        // row carries the same value.
        parameters.addValue("idPessoa", idPessoa);
        parameters.addValue("dataInicial", Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue("dataFinal", Date.valueOf(dataFinal), Types.DATE);

        // Joining the link table gives one row per origin parcel, and distinct merges them: an
        // inscription tied to two parcels of the entidade comes back once. The match uses
        // iddebitoparcelareceitaorigem. Rows sort by debt year, then number, and between includes
        // both dates.
        String sql = "select distinct :idPessoa as idPessoa, i.nrAnoDivida, i.nrDivida, i.idtiponaturezacredito, i.idtipocredito, " +
                "i.idtipooperacaocredito, i.dtinscricao, i.vlinscricao, i.nrCredito, i.nrAnoCredito, i.nrAnoBase, i.cdControleLeiAto " +
                "from tceinsccreditoda i " +
                "join tcedebitoinsccreditoda d on d.idtceinsccreditoda = i.idtceinsccreditoda " +
                "join tribdebitoparcelareceita tdpr on tdpr.iddebitoparcelareceita = d.iddebitoparcelareceitaorigem " +
                "where tdpr.entidade = :entidade " +
                "and i.dtinscricao between :dataInicial and :dataFinal " +
                "order by i.nrAnoDivida, i.nrDivida";

        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(InscricaoDividaAtivaDTO.class));
    }
}
