/*
 * Queries credit monetary-update records through NamedParameterJdbcTemplate, with dates bound as
 * SQL DATE values. getCargaExistente uses inline SQL to select the stored records whose update
 * date falls in a range. findAtualizacoes loads a classpath script of entries for one person
 * within a range.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoDTO;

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
public class AtualizacaoCreditoCustomRepositoryImpl implements AtualizacaoCreditoCustomRepository {

    /**
     * Named-parameter keys; the inline query below uses only dataInicial and dataFinal.
     */
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String ENTIDADE = "entidade";
    private static final String PESSOA = "idPessoa";
    private static final String EXERCICIO = "exercicio";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<AtualizacaoCreditoCargaExistenteDTO> getCargaExistente(LocalDate dataInicio, LocalDate dataFinal) {

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // Date.valueOf throws NullPointerException on a null LocalDate, so both bounds are
        // required.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicio), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // BETWEEN includes both bounds, so records dated exactly on dataInicial or dataFinal are
        // returned. The selected column names are what the row mapper fills the DTO from, and rows
        // come ordered by update number, then its year.
        String sql = "select t.idTceAtualizaMoneCred," +
                "        t.nrCredito," +
                "        t.nrAnoCredito," +
                "        t.cdControleLeiAto," +
                "        t.idTipoAtualizacaoCredito," +
                "        t.dtAtualizacao " +
                "from tceAtualizaMoneCred t " +
                "where t.dtAtualizacao between :dataInicial and :dataFinal " +
                "order by t.nrAtualizacao, t.nrAnoAtualizacao";

        return namedParameterJdbcTemplate.query(
                sql,
                parameters,
                new RalronexBeanPropertyRowMapper<>(AtualizacaoCreditoCargaExistenteDTO.class)
        );
    }

    @Override
    public List<AtualizacaoCreditoDTO> findAtualizacoes(Long idPessoa, Long entidade, LocalDate initialDate, LocalDate finalDate) {

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // Only the person and the two dates are bound, so the loaded script can reference just
        // :idPessoa, :dataInicial and :dataFinal.
        parameters.addValue(PESSOA, idPessoa);
        parameters.addValue(DATA_INICIAL, Date.valueOf(initialDate), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(finalDate), Types.DATE);

        // Read from the classpath on each call.
        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/atualizacaoCreditoLancamentos.sql");

        return namedParameterJdbcTemplate.query(
                sqlLancamentos,
                parameters,
                new RalronexBeanPropertyRowMapper<>(AtualizacaoCreditoDTO.class)
        );
    }
}
