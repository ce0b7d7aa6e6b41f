/*
 * Runs the file-maintenance queries with NamedParameterJdbcTemplate. Each of the six list methods
 * hands a resource base name and a DTO class to the private find. find binds entidade and the two
 * dates, loads the SQL text from under sql/simam/manutencaoarquivo/ and maps the rows with
 * RalronexBeanPropertyRowMapper. existsLeiAto alone uses inline SQL and returns a boolean.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoAtualizacaoMonetariaCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoInscricaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoLancamentoCreditoMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.InscricaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.LancamentoCreditoMaDTO;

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
public class ManutencaoArquivoSimAmCustomRepositoryImpl implements ManutencaoArquivoSimAmCustomRepository {

    /**
     * These names must match the placeholders inside every loaded SQL file. Renaming one breaks
     * all six queries at run time, not at compile time.
     */
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Each finder differs only in the resource base name and the DTO class. A misspelled name
     * shows up only at run time.
     */
    @Override
    public List<LancamentoCreditoMaDTO> findLancamentosCreditoMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return find("lancamentoCreditoMa", LancamentoCreditoMaDTO.class, entidade, dataInicial, dataFinal);
    }

    @Override
    public List<EstornoLancamentoCreditoMaDTO> findEstornosLancamentoCreditoMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return find("estornoLancamentoCreditoMa", EstornoLancamentoCreditoMaDTO.class, entidade, dataInicial, dataFinal);
    }

    @Override
    public List<AtualizacaoMonetariaCreditoMaDTO> findAtualizacoesMonetariasCreditoMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return find("atualizacaoMonetariaCreditoMa", AtualizacaoMonetariaCreditoMaDTO.class, entidade, dataInicial, dataFinal);
    }

    @Override
    public List<EstornoAtualizacaoMonetariaCreditoMaDTO> findEstornosAtualizacaoMonetariaCreditoMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return find("estornoAtualizacaoMonetariaCreditoMa", EstornoAtualizacaoMonetariaCreditoMaDTO.class, entidade, dataInicial, dataFinal);
    }

    @Override
    public List<InscricaoCreditoDividaAtivaMaDTO> findInscricoesDividaAtivaMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return find("inscricaoCreditoDividaAtivaMa", InscricaoCreditoDividaAtivaMaDTO.class, entidade, dataInicial, dataFinal);
    }

    @Override
    public List<EstornoInscricaoCreditoDividaAtivaMaDTO> findEstornosInscricaoDividaAtivaMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        return find("estornoInscricaoCreditoDividaAtivaMa", EstornoInscricaoCreditoDividaAtivaMaDTO.class, entidade, dataInicial, dataFinal);
    }

    @Override
    public boolean existsLeiAto(Long entidade, Long cdControleLeiAto) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue("cdControleLeiAto", cdControleLeiAto);
        // select exists always yields one boolean row, so queryForObject has exactly one row to
        // read. Boolean.TRUE.equals maps a null result to false. The code is compared against the
        // idtce column of cgato for this entidade.
        return Boolean.TRUE.equals(namedParameterJdbcTemplate.queryForObject(
                "select exists (select 1 from cgato where entidade = :entidade and idtce = :cdControleLeiAto)", parameters, Boolean.class));
    }

    /**
     * Every file is bound with all three parameters. NamedParameterJdbcTemplate rejects a
     * placeholder that has no value but ignores unused values, so a file may leave out the dates
     * but may not use a new name. Example: lancamentoCreditoMa reads
     * sql/simam/manutencaoarquivo/lancamentoCreditoMa.sql.
     */
    private <T> List<T> find(String arquivo, Class<T> tipo, Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        // Date.valueOf rejects a null LocalDate with NullPointerException, so both bounds are
        // required. Types.DATE sends a date with no time.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        // The SQL text is fetched at call time, so editing a resource needs no Java change.
        String sql = FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/" + arquivo + ".sql");
        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(tipo));
    }
}
