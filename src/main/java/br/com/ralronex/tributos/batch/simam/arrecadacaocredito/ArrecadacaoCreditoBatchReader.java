/*
 * Streams the SIM-AM payment rows through a JDBC cursor and maps each row to an
 * ArrecadacaoCreditoConsultaDTO.
 */
package br.com.ralronex.tributos.batch.simam.arrecadacaocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.simam.SimAmReaderParameters;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoConsultaDTO;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * One row per paid amount (principal, interest, fine, monetary update) of the period's payments.
 */
@Component
@StepScope
public class ArrecadacaoCreditoBatchReader extends JdbcCursorItemReader<ArrecadacaoCreditoConsultaDTO> {

    public ArrecadacaoCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        // Rows are fetched 1000 at a time, the same as the step's chunk size.
        setFetchSize(1000);
        // The name prefixes the keys under which the reader saves its position in the execution
        // context.
        setName("simamArrecadacaoCreditoId");
        setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the row it was given.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(ArrecadacaoCreditoConsultaDTO.class));
        // The SQL is loaded from the classpath, and its named parameters are bound to this step's
        // job parameters before the cursor opens.
        SimAmReaderParameters.bind(this, FileUtils.readResourceAsString("sql/simam/arrecadacaoCreditoBatch.sql"), jobParameters);
    }
}
