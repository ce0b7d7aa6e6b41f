/*
 * Builds a step-scoped JDBC cursor reader that turns each row of a SQL resource into an
 * AtualizacaoMonetariaCreditoDAConsultaDTO. All setup happens in the constructor. The job
 * parameters are read once per step, pasted into the query as literal text, and the reader is
 * configured before Spring Batch opens the cursor.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaCreditoDAConsultaDTO;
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
public class AtualizacaoMonetariaCreditoDABatchReader extends JdbcCursorItemReader<AtualizacaoMonetariaCreditoDAConsultaDTO> {

    public AtualizacaoMonetariaCreditoDABatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        // String.valueOf turns a missing parameter into the text null, and that text goes into the
        // query unchanged.
        String entidade = String.valueOf(jobParameters.get("entidade"));
        String exercicio = String.valueOf(jobParameters.get("exercicio"));

        setFetchSize(1000);
        setName("simamAtualizacaoMonetariaId");
        setDataSource(dataSource);
        // With verification off, the reader does not check that the row mapper left the cursor on
        // the row it was given.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(AtualizacaoMonetariaCreditoDAConsultaDTO.class));

        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/atualizacaoMonetariaDABatch.sql");
        sqlLancamentos = sqlLancamentos.replace(":entidade", entidade);
        sqlLancamentos = sqlLancamentos.replace(":exercicio", exercicio);
        // Dates go in as quoted ISO text (yyyy-MM-dd, from LocalDate.toString), while entidade and
        // exercicio go in unquoted.
        sqlLancamentos = sqlLancamentos.replace(":dataInicial", String.format("'%s'", dataInicial));
        sqlLancamentos = sqlLancamentos.replace(":dataFinal", String.format("'%s'", dataFinal));

        setSql(sqlLancamentos);
    }
}
