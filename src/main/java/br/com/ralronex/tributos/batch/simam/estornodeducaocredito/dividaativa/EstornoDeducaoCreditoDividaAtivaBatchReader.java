/*
 * Streams the rows to be turned into estornos from a JDBC cursor over a SQL file, with the
 * entidade and date range from the job parameters written into the query text.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito.dividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDividaAtivaConsultaDTO;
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
public class EstornoDeducaoCreditoDividaAtivaBatchReader extends JdbcCursorItemReader<EstornoDeducaoCreditoDividaAtivaConsultaDTO> {

    public EstornoDeducaoCreditoDividaAtivaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                                       DataSource dataSource) {
        String entidade = String.valueOf(jobParameters.get("entidade"));
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
        // Fetches 1000 rows per round trip, matching the step's chunk size.
        setFetchSize(1000);
        // The name prefixes the keys under which the reader saves its position in the step
        // execution context.
        setName("simamEstornoDeducaoCreditoDividaAtivaId");
        setDataSource(dataSource);
        // Skips the check that the row mapper left the cursor on the same row.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoDividaAtivaConsultaDTO.class));
        String sql = FileUtils.readResourceAsString("sql/simam/estornoDeducaoCreditoDividaAtivaBatch.sql");
        // Each placeholder is replaced everywhere it occurs with literal text: the dates become
        // quoted ISO values in yyyy-MM-dd form, while entidade goes in unquoted.
        sql = sql.replace(":dataInicial", "'" + dataInicial.toString() + "'");
        sql = sql.replace(":dataFinal", "'" + dataFinal.toString() + "'");
        sql = sql.replace(":entidade", entidade);
        setSql(sql);
    }
}
