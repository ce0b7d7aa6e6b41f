/*
 * Opens a JDBC cursor over sql/simam/lancamentoCreditoBatch.sql and maps each row by property name
 * onto LancamentoCreditoConsultaDTO, for the credit-launch processor.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.simam.SimAmReaderParameters;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoConsultaDTO;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Tributo parcels of the entidade launched in the period and not yet in a credit launch.
 */
@Component
@StepScope
public class LancamentoCreditoBatchReader extends JdbcCursorItemReader<LancamentoCreditoConsultaDTO> {

    public LancamentoCreditoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        // Rows are fetched 1000 at a time, the same as the chunk size of lancamentoCreditoStep.
        setFetchSize(1000);
        setName("simamLancamentoCreditoId");
        setDataSource(dataSource);
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(LancamentoCreditoConsultaDTO.class));
        // Binds the job parameters into the query in the constructor; the step scope supplies the
        // current job's values.
        SimAmReaderParameters.bind(this, FileUtils.readResourceAsString("sql/simam/lancamentoCreditoBatch.sql"), jobParameters);
    }
}
