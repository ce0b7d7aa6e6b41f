/*
 * Paging JDBC reader that emits distinct debt ids for the entity given in the job parameters. It
 * keeps only constituted debts with a nonzero revenue value that also satisfy the extra conditions
 * generated by the filter. The query is built once, in the constructor, from the job parameters
 * injected through step scope. Pages are ordered and continued by IDDEBITO, so each page starts
 * after the last id already read.
 */
package br.com.ralronex.tributos.batch.consultadebito;

import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcPagingItemReader;
import org.springframework.batch.item.database.support.SqlPagingQueryProviderFactoryBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ConsultaDebitoBatchReader extends JdbcPagingItemReader<Long> {

    public ConsultaDebitoBatchReader(@Value("#{jobParameters}") final Map<String, Object> jobParameters,
                                     final DataSource dataSource,
                                     final ObjectMapper objectMapper) throws Exception {
        // A JDBC fetch-size hint. The page size is a separate property and is not set here.
        this.setFetchSize(10);
        // Used as the prefix of the keys under which the reader saves its position in the
        // execution context for restarts.
        this.setName("debitoConsultaId");
        this.setDataSource(dataSource);
        // JDBC column labels are matched case-insensitively, so "idDebito" reads the selected
        // IDDEBITO column.
        this.setRowMapper((rs, rowNum) -> rs.getLong("idDebito"));
        // getObject builds the provider for the database type detected from the data source.
        this.setQueryProvider(Objects.requireNonNull(queryProvider(jobParameters, objectMapper, dataSource).getObject()));
    }

    private SqlPagingQueryProviderFactoryBean queryProvider(final Map<String, Object> jobParameters, final ObjectMapper objectMapper,
                                                            final DataSource dataSource)
            throws IOException {
        final SqlPagingQueryProviderFactoryBean provider = new SqlPagingQueryProviderFactoryBean();

        // The filter arrives as a JSON string parameter. A non-String value causes a
        // ClassCastException, and invalid JSON causes an IOException, either of which makes
        // creating this step-scoped reader fail.
        final FiltroConsultaDebitoDTO filtro = objectMapper.readValue((String) jobParameters.get("filtro"), FiltroConsultaDebitoDTO.class);
        final Long entidade = (Long) jobParameters.get("entidade");

        provider.setDataSource(dataSource);
        // DISTINCT is needed because the joins to installments and revenue rows repeat each debt
        // once per matching row; without it, the same id would be emitted several times.
        provider.setSelectClause("SELECT DISTINCT IDDEBITO ");
        provider.setFromClause("FROM TRIBDEBITO TD LEFT OUTER JOIN TRIBDEBITOPARCELA TDP "
                + "ON TD.ENTIDADE = TDP.ENTIDADE AND TD.EXERCICIO = TDP.EXERCICIO AND TD.TIPOCADASTRO = TDP.TIPOCADASTRO "
                + "AND TD.CADASTROGERAL = TDP.CADASTROGERAL AND TD.GUIARECOLHIMENTO =TDP.GUIARECOLHIMENTO AND TD.SUBDIVIDA = TDP.SUBDIVIDA "

                + "LEFT OUTER JOIN TRIBDEBITOPARCELARECEITA TDPR "
                + "ON TDPR.ENTIDADE = TDP.ENTIDADE AND TDPR.EXERCICIO = TDP.EXERCICIO AND TDPR.TIPOCADASTRO = TDP.TIPOCADASTRO "
                + "AND TDPR.CADASTROGERAL = TDP.CADASTROGERAL AND TDPR.GUIARECOLHIMENTO =TDP.GUIARECOLHIMENTO "
                + "AND TDPR.SUBDIVIDA = TDP.SUBDIVIDA AND TDPR.PARCELA = TDP.PARCELA "

                + "LEFT OUTER JOIN TRIBRECEITA RECEITA ON "
                + "    TDPR.ENTIDADE = RECEITA.ENTIDADE AND "
                + "    TDPR.EXERCICIO = RECEITA.EXERCICIO AND "
                + "    TDPR.RECEITA = RECEITA.RECEITA "

                + "LEFT OUTER JOIN TRIBRECEITATIPO RECEITATIPO ON "
                + "    RECEITA.TIPORECEITA = RECEITATIPO.TIPORECEITA "

                + "LEFT OUTER JOIN TRIBSITUACAOPARCELA TSP ON TDP.SITUACAODEBITO = TSP.SITUACAOPARCELA "
                + "LEFT OUTER JOIN TRIBTIPOSITUACAOPARCELA TTSP ON TTSP.TIPOSITUACAOPARCELA = TSP.TIPOSITUACAOPARCELA "

                + "LEFT OUTER JOIN TRIBCADASTROGERAL TCG ON "
                + "TD.TIPOCADASTRO = TCG.TIPOCADASTRO AND TD.CADASTROGERAL = TCG.CADASTROGERAL "
                + "LEFT OUTER JOIN PESSOA P on TCG.PESSOA = P.PESSOA ");
        // The condition TDPR.VALOR <> 0 drops rows where the revenue left join found no match,
        // since a null value never satisfies it. The text from generateWhere is appended as is, so
        // it must be empty or begin with its own connector such as AND.
        provider.setWhereClause(
                String.format("WHERE TD.CONSTITUIDO = 'S' AND TD.ENTIDADE = %d " + "AND TDPR.VALOR <> 0 %s", entidade, filtro.generateWhere()));
        // Paging needs a unique sort key on every row. The DISTINCT selection makes IDDEBITO
        // unique.
        provider.setSortKey("IDDEBITO");
        return provider;
    }


}
