/*
 * Streams credit update rows over a JDBC cursor for the step, mapping each row by bean property
 * into AtualizacaoCreditoConsultaDTO. Because the bean is step-scoped, the job parameters are
 * injected when the step starts, and they fill placeholders in an SQL text loaded from the
 * classpath.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoConsultaDTO;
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
public class AtualizacaoCreditoBatchReader extends JdbcCursorItemReader<AtualizacaoCreditoConsultaDTO> {

    public AtualizacaoCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        String entidade = String.valueOf(jobParameters.get("entidade"));
        String exercicio = String.valueOf(jobParameters.get("exercicio"));
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
        
        // Rows are fetched 1000 at a time, matching the step's chunk size.
        setFetchSize(1000);
        // The name is the key prefix under which the reader saves its position in the execution
        // context.
        setName("simamAtualizacaoCreditoId");
        setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the same row.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(AtualizacaoCreditoConsultaDTO.class));

        String sql = FileUtils.readResourceAsString("sql/simam/atualizacaoCreditoBatch.sql");
        // The placeholders are replaced as plain text before the SQL is set. Dates are inserted as
        // quoted ISO strings, while entidade and exercicio go in unquoted, as they were converted
        // with String.valueOf.
        sql = sql.replace(":dataInicial", "'" + dataInicial.toString() + "'");
        sql = sql.replace(":dataFinal", "'" + dataFinal.toString() + "'");
        sql = sql.replace(":entidade", entidade);
        sql = sql.replace(":exercicio", exercicio);
        setSql(sql);
    }
}
