/*
 * Streams the rows of sql/simam/deducaoCreditoBatch.sql through a JDBC cursor and maps each row
 * onto DeducaoCreditoConsultaDTO by property name, for the deduction processor.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.simam.SimAmReaderParameters;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoConsultaDTO;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Cancellations and payment discounts of the period on parcels not inscribed in dívida ativa.
 */
@Component
@StepScope
public class DeducaoCreditoBatchReader extends JdbcCursorItemReader<DeducaoCreditoConsultaDTO> {

    public DeducaoCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        setFetchSize(1000);
        setName("simamDeducaoCreditoId");
        setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the expected row.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(DeducaoCreditoConsultaDTO.class));
        // Binds the job parameters into the query text read from the classpath. This runs in the
        // constructor, so the step scope is what supplies the current job's parameters.
        SimAmReaderParameters.bind(this, FileUtils.readResourceAsString("sql/simam/deducaoCreditoBatch.sql"), jobParameters);
    }
}
