/*
 * Builds one reconciliation query by joining sixteen SQL resources with UNION ALL. An outer select
 * renames the columns and turns null amounts into zero, and each row maps to
 * ConferenciaArquivoDTO. All parts share the same entidade, dataInicial and dataFinal bindings.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.ConferenciaArquivoDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ConferenciaRepository {

	/**
	 * Injected through the constructor and used for the single query this class runs.
	 */
	private final NamedParameterJdbcTemplate jdbcTemplate;

	public ConferenciaRepository(NamedParameterJdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public List<ConferenciaArquivoDTO> getConferenciaByData(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
		// UNION ALL keeps duplicate rows. Every resource must return the same number of columns in
		// compatible types, including codigoArquivo, arquivo, valorArquivo, valorIntegrado and
		// tipoArquivo, which the outer select reads. The files are reread on every call.
		String sqlInterna = String.join(" union all ",
				FileUtils.readResourceAsString("sql/simam/conferencia/LancamentoCredito.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/EstornoLancamentoCredito.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/AtualizacaoMonetariaNoExercicio.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/EstornoAtualizacaoMonetariaNoExercicio.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/DeducaoLancamentoCredito.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/EstornoDeducaoLancamentoCredito.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/InscricaoCreditoDividaAtiva.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/EstornoInscricaoCreditoDividaAtiva.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/AtualizacaoMonetariaDividaAtiva.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/EstornoAtualizacaoMonetariaDividaAtiva.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/DeducaoInscricaoDividaAtiva.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/EstornoDeducaoInscricaoDividaAtiva.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/ArrecadacaoPorTipoCredito.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/ArrecadacaoPorTipoCreditoDividaAtiva.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/EstornoArrecadacaoPorTipoCredito.sql"),
				FileUtils.readResourceAsString("sql/simam/conferencia/EstornoArrecadacaoPorTipoCreditoDividaAtiva.sql")
		);


		// coalesce maps a missing amount to 0, so a part with a null valorIntegrado reports 0
		// rather than null. With no ORDER BY, the database need not return rows in union order.
		String sql = String.format("select filtro.codigoArquivo as codigo," +
				"       filtro.arquivo as nome, " +
				"       coalesce(filtro.valorArquivo, 0)                                      as valorArquivo, " +
				"       coalesce(filtro.valorIntegrado, 0)                                    as valorIntegrado, " +
				"       filtro.tipoArquivo as tipo from (%s) as filtro ", sqlInterna);

		// A null date throws NullPointerException from Date.valueOf before any query runs.
		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue("entidade", entidade);
		parameters.addValue("dataInicial", Date.valueOf(dataInicial), Types.DATE);
		parameters.addValue("dataFinal", Date.valueOf(dataFinal), Types.DATE);

		return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(ConferenciaArquivoDTO.class));
	}
}
