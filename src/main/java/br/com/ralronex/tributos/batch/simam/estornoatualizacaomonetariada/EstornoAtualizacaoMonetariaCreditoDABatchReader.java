/*
 * Streams the reversal rows for the job's period through a JDBC cursor, with one step-scoped
 * reader per step run. The constructor reads dataInicial, dataFinal, entidade and exercicio from
 * the job parameters. It loads the SQL text from a classpath resource, writes those values
 * straight into the placeholders, and hands the finished text to the reader.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaomonetariada;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoMonetariaCreditoDAConsultaDTO;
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
public class EstornoAtualizacaoMonetariaCreditoDABatchReader extends JdbcCursorItemReader<EstornoAtualizacaoMonetariaCreditoDAConsultaDTO> {

    public EstornoAtualizacaoMonetariaCreditoDABatchReader(
            @Value("#{jobParameters}") final Map<String, Object> jobParameters,
            final DataSource dataSource) {
        super();

        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
        String entidade = String.valueOf(jobParameters.get("entidade"));
        String exercicio = String.valueOf(jobParameters.get("exercicio"));

        // The driver sends rows in batches of 1000. The name is the prefix under which the reader
        // keeps its position in the step's execution context.
        setFetchSize(1000);
        setName("simamAtualizacaoMonetariaId");
        setDataSource(dataSource);
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoMonetariaCreditoDAConsultaDTO.class));

        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/estornoAtualizacaoMonetariaDABatch.sql");

        // Placeholders are replaced as plain text, not bound. entidade and exercicio go in
        // unquoted and the dates go in as quoted ISO text, so a missing entidade or exercicio
        // becomes the literal text null.
        sqlLancamentos = sqlLancamentos.replace(":entidade", entidade);
        sqlLancamentos = sqlLancamentos.replace(":exercicio", exercicio);
        sqlLancamentos = sqlLancamentos.replace(":dataInicial", String.format("'%s'", dataInicial));
        sqlLancamentos = sqlLancamentos.replace(":dataFinal", String.format("'%s'", dataFinal));

        setSql(sqlLancamentos);
    }
}
