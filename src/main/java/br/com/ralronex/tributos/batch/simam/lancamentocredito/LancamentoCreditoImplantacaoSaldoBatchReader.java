/*
 * Streams, through a JDBC cursor, the items of one implantation control that still have no credit
 * link, mapping each row onto LancamentoCreditoConsultaDTO. The constructor takes entidade,
 * exercicio and idControle from the step's job parameters, configures the cursor, and builds the
 * SQL with those values formatted into it.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoConsultaDTO;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class LancamentoCreditoImplantacaoSaldoBatchReader extends JdbcCursorItemReader<LancamentoCreditoConsultaDTO> {

  /**
   * Step scope lets the jobParameters expression resolve at step start. Each value is cast to
   * Long, so a parameter of another type fails here with ClassCastException, and a missing one is
   * null, which %d prints as "null" in the SQL.
   */
  public LancamentoCreditoImplantacaoSaldoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                                      DataSource dataSource) throws Exception {
    Long entidade = (Long) jobParameters.get("entidade");
    Long exercicio = (Long) jobParameters.get("exercicio");
    Long idControle = (Long) jobParameters.get("idControle");

    // The driver delivers rows in batches of 1000, matching the step's chunk size.
    this.setFetchSize(1000);
    // The name prefixes the keys under which the reader saves its state in the step's execution
    // context.
    this.setName("simamLancamentoCreditoImplantacaoSaldoId");
    this.setDataSource(dataSource);
    // Skips the check that the row mapper left the result set on the row it was given.
    this.setVerifyCursorPosition(Boolean.FALSE);
    this.setRowMapper(new RalronexBeanPropertyRowMapper<>(LancamentoCreditoConsultaDTO.class));
    // Nature is 1 when tributavel is 'S' and 2 otherwise, and the operation is always 2; both feed
    // the processor's grouping key. The left join on cgato leaves cdControleLeiAto null when the
    // guide has no matching act. The filters keep items of the given control and entity with
    // revenue classifications 1 to 5 or 7 and situacaolegal 0. They also drop any parcel revenue
    // that already has a row in tcedebitolanccredito. Ordering by date first keeps rows of the
    // same launch date together.
    this.setSql("SELECT CASE WHEN (tcrt.tributavel = 'S') THEN 1 ELSE 2 END AS idTipoNaturezaCredito, " +
                "trt.classificacaoreceitatipo AS idTipoCredito, " +
                "2 AS idTipoOperacaoCredito, " +
                "tcii.datalancamento AS dtlancamento, " +
                "tcii.valor AS vlLancamento, " +
                "tdpr.iddebitoparcelareceita, " +
                "td.entidade, " +
                "tdpr.exercicio," +
                " tgr.idkey as idDivida, " +
                " tdpr.guiarecolhimento AS divida, " +
                " td.formacorrecao," +
                " ato.idtce as cdControleLeiAto" +
                " FROM tcecontroleimplantacao tci" +
                " JOIN tcecontroleimplantacaoitem tcii " +
                "  ON tci.id = tcii.idcontrole" +
                " JOIN tribdebitoparcelareceita tdpr " +
                "  ON tcii.iddebitoparcelareceita = tdpr.iddebitoparcelareceita" +
                " JOIN tribdebitoparcela tdp " +
                "  ON tdp.entidade = tdpr.entidade " +
                "  AND tdp.exercicio = tdpr.exercicio " +
                "  AND tdp.tipocadastro = tdpr.tipocadastro " +
                "  AND tdp.cadastrogeral = tdpr.cadastrogeral " +
                "  AND tdp.guiarecolhimento = tdpr.guiarecolhimento " +
                "  AND tdp.subdivida = tdpr.subdivida " +
                "  AND tdp.parcela = tdpr.parcela" +
                " JOIN tribdebito td " +
                "  ON td.entidade = tdp.entidade " +
                "  AND td.exercicio = tdp.exercicio " +
                "  AND td.tipocadastro = tdp.tipocadastro " +
                "  AND td.cadastrogeral = tdp.cadastrogeral " +
                "  AND td.guiarecolhimento = tdp.guiarecolhimento " +
                "  AND td.subdivida = tdp.subdivida" +
                " JOIN tribguiarecolhimento tgr " +
                "  ON td.entidade = tgr.entidade " +
                "  AND td.exercicio = tgr.exercicio " +
                "  AND td.guiarecolhimento = tgr.guiarecolhimento " +
                " JOIN tribreceita tr " +
                "  ON tr.receita = tdpr.receita " +
                String.format(" AND tr.entidade = %d ", entidade) +
                String.format(" AND tr.exercicio = %d ", exercicio) +
                " JOIN tribreceitatipo trt " +
                "  ON trt.tiporeceita = tr.tiporeceita" +
                " JOIN tribclassificacaoreceitatipo tcrt " +
                "  ON tcrt.classificacaoreceitatipo = trt.classificacaoreceitatipo " +
                " LEFT JOIN cgato ato on tgr.entidade = ato.entidade and tgr.fundamentolegal = ato.idato " +
                String.format("WHERE tci.id = %d ", idControle) +
                "  AND trt.classificacaoreceitatipo IN (1, 2, 3, 4, 5, 7)" +
                "  AND tdp.situacaolegal = 0" +
                String.format("  AND td.entidade = %d ", entidade) +
                "  AND NOT EXISTS (" +
                "   SELECT 1 FROM tcedebitolanccredito tdlc" +
                "     WHERE tdlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita" +
                " ) " +
                "ORDER BY dtlancamento ASC, idTipoNaturezaCredito ASC, idTipoCredito ASC, exercicio ASC, divida ASC");
  }
}
