/*
 * Streams the installment-revenue rows to be implanted as balances through a JDBC cursor,
 * producing one ImplantacaoSaldoConsultaDTO per row. The SQL is built once in the constructor from
 * the entidade, exercicio and dataFinal job parameters. Step scope is therefore what gives each
 * step execution a query with its own values. The query joins installment revenue to installment,
 * debt, collection guide, revenue, revenue type and situation tables. It keeps positive values of
 * constituted debts launched up to the cut-off date, and classifies each row's legal situation
 * relative to that date.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldo;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoConsultaDTO;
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
public class ImplantacaoSaldoBatchReader extends JdbcCursorItemReader<ImplantacaoSaldoConsultaDTO> {

    public ImplantacaoSaldoBatchReader(
            @Value("#{jobParameters}") final Map<String, Object> jobParameters,
            final DataSource dataSource) {

        // The casts expect the parameters to be Long and Date values. A parameter of another type
        // throws ClassCastException here.
        Long entidade = (Long) jobParameters.get("entidade");
        Long exercicio = (Long) jobParameters.get("exercicio");
        LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
        // The cut-off date is rendered once as text and inserted, quoted, into every date
        // comparison below.
        String dataReferencia = DateUtils.localDateToString(dataFinal);

        // Each database round trip fetches 1,000 rows, which matches the step's chunk size.
        setFetchSize(1000);
        // This name prefixes the keys that the reader stores in the step execution context.
        setName("implantacaoSaldoId");
        setDataSource(dataSource);
        // Disables the check that the row mapper left the cursor on the same row.
        setVerifyCursorPosition(Boolean.FALSE);
        // The column aliases, such as classificacaoreceita, datalancamento and idDivida, supply
        // the values behind the DTO getters the processor calls.
        setRowMapper(new RalronexBeanPropertyRowMapper(ImplantacaoSaldoConsultaDTO.class));
        setSql(
                "SELECT tdpr.iddebitoparcelareceita, " +
                        "trt.classificacaoreceitatipo as classificacaoreceita," +
                        String.format(" CASE   WHEN (tdp.situacaolegal in (1,2)) AND (tdp.datadividaativa > '%s') THEN 0", dataReferencia) +
                        "   WHEN tdp.situacaolegal in (1,2) THEN 1   ELSE tdp.situacaolegal END AS situacaolegal, " +
                        "tdp.situacaodebito, " +
                        "CASE   WHEN td.datacontabilizacao IS NOT NULL THEN td.datacontabilizacao   ELSE td.datainclusao " +
                        " END AS datalancamento, " +
                        "tdp.datasituacao, " +
                        "tdp.datadividaativa, " +
                        "td.entidade, " +
                        "tdpr.exercicio, " +
                        "tgr.idkey AS idDivida, " +
                        "tdpr.guiarecolhimento AS divida, " +
                        "td.formacorrecao, " +
                        "tdpr.valor AS valor " +
                        "FROM tribdebitoparcelareceita tdpr " +
                        "JOIN tribdebitoparcela tdp " +
                        " ON tdp.entidade = tdpr.entidade " +
                        "AND tdp.exercicio = tdpr.exercicio " +
                        "AND tdp.tipocadastro = tdpr.tipocadastro " +
                        "AND tdp.cadastrogeral = tdpr.cadastrogeral " +
                        "AND tdp.guiarecolhimento = tdpr.guiarecolhimento " +
                        "AND tdp.subdivida = tdpr.subdivida " +
                        "AND tdp.parcela = tdpr.parcela " +
                        "JOIN tribdebito td " +
                        "ON td.entidade = tdp.entidade " +
                        "AND td.exercicio = tdp.exercicio " +
                        "AND td.tipocadastro = tdp.tipocadastro " +
                        "AND td.cadastrogeral = tdp.cadastrogeral " +
                        "AND td.guiarecolhimento = tdp.guiarecolhimento " +
                        "AND td.subdivida = tdp.subdivida " +
                        "JOIN tribguiarecolhimento tgr " +
                        "ON td.entidade = tgr.entidade " +
                        "AND td.exercicio = tgr.exercicio " +
                        "AND td.guiarecolhimento = tgr.guiarecolhimento " +
                        "JOIN tribreceita tr " +
                        "ON tr.receita = tdpr.receita" +
                        String.format(" AND tr.exercicio = %d",exercicio) +
                        " AND tr.entidade = tdpr.entidade " +
                        "JOIN tribreceitatipo trt " +
                        "ON trt.tiporeceita = tr.tiporeceita " +
                        "JOIN tribclassificacaoreceitatipo tcrt " +
                        "ON tcrt.classificacaoreceitatipo = trt.classificacaoreceitatipo " +
                        "JOIN tribsituacaoparcela tsp " +
                        "ON tdp.situacaodebito = tsp.situacaoparcela " +
                        "JOIN tribtiposituacaoparcela ttsp " +
                        "ON tsp.tiposituacaoparcela = ttsp.tiposituacaoparcela " +
                        String.format(" WHERE tdpr.entidade = %d ",entidade) +
                        "AND tdpr.valor > 0 " +
                        String.format("AND ((td.datainclusao <= '%s' AND td.datacontabilizacao is null) OR (td.datacontabilizacao <= '%s')) AND td.constituido = 'S'  AND tgr.constituinopagamento = 'N'  ", dataReferencia, dataReferencia)
                 +
                        String.format("AND ((ttsp.tipo = 'A') or (ttsp.tipo <> 'A' AND tdp.datasituacao > '%s' ))",dataReferencia) +
                        " ORDER BY tdp.datalancamento DESC"
        );
    }
}
