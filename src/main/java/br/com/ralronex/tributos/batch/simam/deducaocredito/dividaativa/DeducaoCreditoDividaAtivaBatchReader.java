/*
 * Step-scoped cursor reader that streams the deduction rows for debts in active collection from an
 * SQL resource file, filtered by entity and period. It is built anew for each step with the
 * current job parameters.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito.dividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDividaAtivaConsultaDTO;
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
public class DeducaoCreditoDividaAtivaBatchReader extends JdbcCursorItemReader<DeducaoCreditoDividaAtivaConsultaDTO> {

    public DeducaoCreditoDividaAtivaBatchReader(
            @Value("#{jobParameters}") Map<String, Object> jobParameters,
            DataSource dataSource) {

        // String.valueOf turns a missing entidade into the text null rather than failing here.
        final String entidade = String.valueOf(jobParameters.get("entidade"));
        final LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        final LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        setFetchSize(1000);
        setName("simamDeducaoCreditoDividaAtivaId");
        setDataSource(dataSource);
        // Turns off Spring Batch's check that the row mapper left the cursor on the expected row.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(DeducaoCreditoDividaAtivaConsultaDTO.class));

        String sql = FileUtils.readResourceAsString("sql/simam/deducaoCreditoDividaAtivaBatch.sql");
        // Placeholders are replaced as text: each date becomes a quoted ISO yyyy-MM-dd literal and
        // entidade is inserted bare, so the query runs without bound parameters.
        sql = sql.replace(":dataInicial", "'" + dataInicial.toString() + "'");
        sql = sql.replace(":dataFinal", "'" + dataFinal.toString() + "'");
        sql = sql.replace(":entidade", entidade);

        setSql(sql);
    }
}
