/*
 * Streams debt inscription rows for the step through a database cursor and maps each row onto the
 * DTO by property name. The SQL comes from a classpath resource, and its placeholders are replaced
 * with the entidade, dataInicial and dataFinal job parameters before the reader opens.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaConsultaDTO;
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
public class InscricaoDividaAtivaBatchReader extends JdbcCursorItemReader<InscricaoCreditoDividaAtivaConsultaDTO> {

    public InscricaoDividaAtivaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                           DataSource dataSource) {

        LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

        Long entidade = (Long) jobParameters.get("entidade");

        setFetchSize(1000);
        // The name prefixes the keys this reader stores in the step execution context, so it must
        // be unique within the step.
        setName("simamInscricaoDividaAtivaId");
        setDataSource(dataSource);
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(InscricaoCreditoDividaAtivaConsultaDTO.class));

        // Every occurrence of each placeholder is replaced as plain text. :entidade becomes the
        // number, for example 42, and each date becomes its yyyy-MM-dd form wrapped in single
        // quotes. A null entidade fails here on toString.
        String sql = FileUtils.readResourceAsString("sql/simam/inscricaoDividaAtivaBatch.sql")
                .replace(":entidade", entidade.toString())
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"));
        setSql(sql);
    }
}
