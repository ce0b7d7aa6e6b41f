/*
 * Builds a step-scoped JDBC cursor reader that maps each row of a bundled SQL query to an
 * EstornoAtualizacaoCreditoConsultaDTO. The job parameters entidade, exercicio, dataInicial and
 * dataFinal are read once in the constructor and written into the query text before setSql, so
 * each step run gets its own query.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoConsultaDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class EstornoAtualizacaoCreditoBatchReader extends JdbcCursorItemReader<EstornoAtualizacaoCreditoConsultaDTO> {

	public EstornoAtualizacaoCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
			DataSource dataSource) {

		// String.valueOf turns a missing parameter into the text "null" instead of failing, and
		// that text is placed in the query unquoted.
		final String entidade = String.valueOf(jobParameters.get("entidade"));

		final String exercicio = String.valueOf(jobParameters.get("exercicio"));
		// The casts expect both dates to arrive as java.util.Date job parameters.
		final LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
		final LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

		setFetchSize(1000);
		setName("simamAtualizacaoCreditoId");
		setDataSource(dataSource);
		// With cursor verification off, the reader does not check that the row mapper left the
		// cursor on the same row.
		setVerifyCursorPosition(Boolean.FALSE);
		setRowMapper(new RalronexBeanPropertyRowMapper<EstornoAtualizacaoCreditoConsultaDTO>(
				EstornoAtualizacaoCreditoConsultaDTO.class));

		String sql = FileUtils.readResourceAsString("sql/simam/estornoAtualizacaoCreditoBatch.sql");

		// Placeholders are replaced as plain text in every place they occur: the dates go in
		// single quotes in LocalDate's yyyy-MM-dd form, and entidade and exercicio go in as they
		// are.
		sql = sql.replace(":dataInicial", "'" + dataInicial.toString() + "'");
		sql = sql.replace(":dataFinal", "'" + dataFinal.toString() + "'");
		sql = sql.replace(":entidade", entidade);
		sql = sql.replace(":exercicio", exercicio);

		setSql(sql);
	}

}
