/*
 * Step-scoped cursor reader that streams EstornoDividaAtivaConsultaDTO rows from a SQL script
 * loaded from the classpath. The job parameters are substituted into the script text before it is
 * set as the query. Rows are mapped to the DTO through RalronexBeanPropertyRowMapper and fetched
 * 1000 at a time.
 */
package br.com.ralronex.tributos.batch.simam.estornoinscricaodividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.EstornoDividaAtivaConsultaDTO;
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

@StepScope
@Component
public class EstornoInscricaoDividaAtivaBatchReader extends JdbcCursorItemReader<EstornoDividaAtivaConsultaDTO> {

    public EstornoInscricaoDividaAtivaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                     DataSource dataSource) {
        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
        Long entidade = (Long) jobParameters.get("entidade");
        // The exercicio placeholder takes the year of dataInicial, the same year the processor
        // uses to number estornos.
        Integer exercicio = dataInicial.getYear();

        setFetchSize(1000);
        setName("simamEstornoInscricaoDividaAtivaId");
        setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the expected row.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(EstornoDividaAtivaConsultaDTO.class));
        final String sql = FileUtils.readResourceAsString("sql/simam/estornoInscricaoDividaAtivaBatch.sql");
        // Placeholders are replaced as plain text. entidade and exercicio become bare numbers, so
        // entidade 42 becomes the literal 42 in the SQL. The dates become ISO strings wrapped in
        // single quotes.
        final String sqlComParametros = sql
                .replace(":entidade", entidade.toString())
                .replace(":exercicio", exercicio.toString())
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "\'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "\'"));
        setSql(sqlComParametros);
    }
}
