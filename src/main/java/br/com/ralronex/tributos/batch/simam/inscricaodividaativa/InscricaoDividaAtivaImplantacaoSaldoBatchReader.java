/*
 * Step-scoped cursor reader for the balance-implantation job. It loads an SQL text from a
 * classpath resource, fills its named placeholders with job parameter values by plain text
 * replacement, and maps each row onto the query DTO by bean property names.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaConsultaDTO;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class InscricaoDividaAtivaImplantacaoSaldoBatchReader extends JdbcCursorItemReader<InscricaoCreditoDividaAtivaConsultaDTO> {

    public InscricaoDividaAtivaImplantacaoSaldoBatchReader(
            @Value("#{jobParameters}") Map<String,Object> jobParameters,
            DataSource dataSource
    ) {
        // Parameters are cast to Long, so they must be passed as long job parameters. A missing
        // one throws NullPointerException at toString below.
        final Long exercicio = (Long) jobParameters.get("exercicio");
        final Long entidade = (Long) jobParameters.get("entidade");
        final Long idControle = (Long) jobParameters.get("idControle");

        this.setFetchSize(1000);
        // The name prefixes the keys the reader uses to save its state in the step execution
        // context.
        this.setName("simamInscricaoDividaAtivaLancamentoSaldoId");
        this.setDataSource(dataSource);
        // Disables the check that the row mapper left the cursor where it found it.
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper(InscricaoCreditoDividaAtivaConsultaDTO.class));

        // String.replace substitutes every occurrence, writing the numbers directly into the SQL
        // text instead of binding them as parameters.
        String sql = FileUtils.readResourceAsString("sql/simam/inscricaoDividaAtivaImplantacaoSaldoBatch.sql")
                .replace(":entidade",entidade.toString())
                .replace(":exercicio",exercicio.toString())
                .replace(":idControle",idControle.toString());

        this.setSql(sql);
    }
}
