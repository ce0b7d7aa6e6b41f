/*
 * Streams reversal rows for one entity and date range through a JDBC cursor, mapping each row by
 * property name onto the query DTO for the processor.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoConsultaDTO;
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
public class EstornoDeducaoCreditoBatchReader extends JdbcCursorItemReader<EstornoDeducaoCreditoConsultaDTO> {

    /**
     * The bean is step scoped, so jobParameters arrives as a map: the dates as java.util.Date,
     * with entidade turned into its string form.
     */
    public EstornoDeducaoCreditoBatchReader(@Value("#{jobParameters}") final Map<String, Object> jobParameters, final DataSource dataSource) {
        final LocalDate dataInicial =  DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        final LocalDate dataFinal =  DateUtils.dateToLocalDate(((Date) jobParameters.get("dataFinal")));
        final String entidade =  String.valueOf(jobParameters.get("entidade"));

        // Fetching 1000 rows per round trip matches the chunk size. The name prefixes the reader's
        // restart state in the execution context.
        setFetchSize(1000);
        setName("simamEstornoDeducaoCreditoId");
        setDataSource(dataSource);
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper(EstornoDeducaoCreditoConsultaDTO.class));

        // Placeholders are replaced as plain text, every occurrence included: dates become quoted
        // ISO dates such as '2021-01-01', and entidade is inserted as-is.
        String sql = FileUtils.readResourceAsString("sql/simam/estornoDeducaoCreditoBatch.sql");
        sql = sql.replace(":dataInicial","'" + dataInicial.toString() + "'");
        sql = sql.replace(":dataFinal","'" + dataFinal.toString() + "'");
        sql = sql.replace(":entidade", entidade);

        setSql(sql);
    }

}
