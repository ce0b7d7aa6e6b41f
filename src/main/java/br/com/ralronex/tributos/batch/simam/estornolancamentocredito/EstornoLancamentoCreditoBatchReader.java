/*
 * Streams credit-reversal rows for one entity and period through a JDBC cursor. The query is read
 * from a classpath SQL file, and its :entidade, :dataInicial and :dataFinal placeholders are
 * replaced with literal values from the job parameters. Each row is mapped by property name into
 * EstornoLancamentoCreditoConsultaDTO.
 */
package br.com.ralronex.tributos.batch.simam.estornolancamentocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoConsultaDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class EstornoLancamentoCreditoBatchReader extends JdbcCursorItemReader<EstornoLancamentoCreditoConsultaDTO> {

    public EstornoLancamentoCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        // Step scope makes the job parameters available at construction. entidade must be a Long
        // and the dates Date values, and a missing entidade fails with NullPointerException when
        // the query is built.
        Long entidade = (Long) jobParameters.get("entidade");

        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        setFetchSize(1000);
        setName("simamEstornoLancamentoCreditoId");
        setDataSource(dataSource);
        // Cursor position checks are turned off, so the row mapper's use of the ResultSet is not
        // verified after each row.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoLancamentoCreditoConsultaDTO.class));

        String sql = FileUtils.readResourceAsString("sql/simam/estornoLancamentoCreditoBatch.sql");
        // String.replace substitutes every occurrence of each placeholder. Dates are inserted as
        // quoted ISO text, so for the 1st of March the literal becomes '…-03-01' with the year in
        // front.
        String sqlComParametros = sql.replace(":entidade", entidade.toString())
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"));

        setSql(sqlComParametros);
    }
}
