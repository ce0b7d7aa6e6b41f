/*
 * Streams the rows for the Estorno Arrecadação de Crédito step from a JDBC cursor and maps each
 * one to an EstornoArrecadacaoCreditoConsultaDTO. The reader is step-scoped, so it is built once
 * per step execution, after the job parameters exist. That lets the constructor read the
 * parameters and write them into the SQL text it loads from the classpath.
 */
package br.com.ralronex.tributos.batch.simam.estornoarrecadacaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.EstornoArrecadacaoCreditoConsultaDTO;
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
public class EstornoArrecadacaoCreditoBatchReader extends JdbcCursorItemReader<EstornoArrecadacaoCreditoConsultaDTO> {

    public EstornoArrecadacaoCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        // The date parameters must be java.util.Date values or the cast fails. entidade goes
        // through String.valueOf, so a missing entry becomes the text null.
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
        String entidade = String.valueOf(jobParameters.get("entidade"));

        this.setFetchSize(1000);
        this.setName("simamEstornoArrecadacaoCreditoId");
        this.setDataSource(dataSource);
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoArrecadacaoCreditoConsultaDTO.class));

        String sql = FileUtils.readResourceAsString("sql/simam/estornoArrecadacaoCreditoBatch.sql");
        // replace swaps every occurrence of the placeholder literally. Dates go in quoted, in the
        // yyyy-MM-dd form of LocalDate.toString. entidade is inserted without quotes, so the SQL
        // file must use it as a bare value.
        sql = sql.replace(":dataInicial", "'" + dataInicial.toString() + "'");
        sql = sql.replace(":dataFinal", "'" + dataFinal.toString() + "'");
        sql = sql.replace(":entidade", entidade);

        this.setSql(sql);
    }

}
