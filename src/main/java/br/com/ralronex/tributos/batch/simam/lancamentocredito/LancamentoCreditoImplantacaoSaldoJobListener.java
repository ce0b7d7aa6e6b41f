/*
 * Sends a notification to the TRIBUTOS destination for the current user when the implantation job
 * starts and when it ends. After a run that did not fail, it also asks LancamentoCreditoService to
 * update the final values for the control. Both callbacks read entidade, exercicio and idControle
 * from the job parameters and attach them as notification metadata, with the
 * SIMAM_LANCAMENTO_CREDITO job type.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.simam.LancamentoCreditoService;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class LancamentoCreditoImplantacaoSaldoJobListener extends JobExecutionListenerSupport {

  private static final Logger LOGGER = LoggerFactory.getLogger(LancamentoCreditoImplantacaoSaldoJobListener.class);
  private static final String ENTIDADE = "entidade";
  private static final String EXERCICIO = "exercicio";
  private static final String CONTROLE = "idControle";
  private static final String JOB_TYPE = "jobType";
  /**
   * The metadata job type comes from SIMAM_LANCAMENTO_CREDITO, not from the implantation type that
   * names the job.
   */
  private static final String LANCAMENTO_CREDITO = JobType.SIMAM_LANCAMENTO_CREDITO.getTipo();

  private final NotificacaoClient notificacaoClient;
  private final LancamentoCreditoService lancamentoCreditoService;
  private final FormaCorrecaoService formaCorrecaoService;

  public LancamentoCreditoImplantacaoSaldoJobListener(final NotificacaoClient notificacaoClient,
                                                      final LancamentoCreditoService lancamentoCreditoService,
                                                      final FormaCorrecaoService formaCorrecaoService) {

    this.notificacaoClient = notificacaoClient;
    this.lancamentoCreditoService = lancamentoCreditoService;
    this.formaCorrecaoService = formaCorrecaoService;
  }

  @Override
  public void beforeJob(JobExecution jobExecution) {
    super.beforeJob(jobExecution);

    // A missing parameter throws NullPointerException here, before the start notification is sent.
    final Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
    final Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));
    final Long idControle = Objects.requireNonNull(jobExecution.getJobParameters().getLong(CONTROLE));

    final Notificacao notificacao = Notificacao.builder()
      .text("SIM-AM - Lançamento de Crédito (Implantação de Saldo) iniciado")
      .title(String.format("Foi iniciada a geração de dados de Lançamento de Crédito (Implantação de Saldo) - %d",
        exercicio))
      .time(new Date())
      .tenantId(TenantUtils.getIdentificadorTenant())
      .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
      .metadata(JOB_TYPE, LANCAMENTO_CREDITO)
      .metadata(ENTIDADE, entidade)
      .metadata(EXERCICIO, exercicio)
      .metadata(CONTROLE, idControle)
      .build();

    this.notificacaoClient.send(notificacao, SecurityUtils.getUserId());
  }

  @Override
  public void afterJob(JobExecution jobExecution) {
    super.afterJob(jobExecution);

    final Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
    final Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));
    final Long idControle = Objects.requireNonNull(jobExecution.getJobParameters().getLong(CONTROLE));

    // The check compares exit codes, so a run ending with any code other than FAILED, such as
    // COMPLETED or STOPPED, gets the final-value update.
    if (!ExitStatus.FAILED.getExitCode().equals(jobExecution.getExitStatus().getExitCode())) {
      this.lancamentoCreditoService.atualizaValorFinalByIdControle(idControle);
    }

    // Every outcome gets time, tenant and destination. Text, title and metadata are added below
    // only for COMPLETED or FAILED, so any other status sends the notification without them.
    Notificacao.Builder notificacao = Notificacao.builder()
      .time(new Date())
      .tenantId(TenantUtils.getIdentificadorTenant())
      .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

    if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
        notificacao.text("SIM-AM - Lançamento de Crédito (Implantação de Saldo) finalizado com sucesso")
          .title(String.format("Os dados referentes ao Lançamento de Crédito (Implantação de Saldo) -> %d, foram gerados com sucesso.",
            exercicio))
          .metadata(JOB_TYPE, LANCAMENTO_CREDITO)
          .metadata(ENTIDADE, entidade)
          .metadata(EXERCICIO, exercicio)
          .metadata(CONTROLE, idControle);
    }

    if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
      notificacao.text("Erro na geração de dados do SIM-AM - Lançamento de Crédito (Implantação de Saldo)")
        .title("Não foi possível gerar os dados.")
        .metadata(JOB_TYPE, LANCAMENTO_CREDITO)
        .metadata(ENTIDADE, entidade)
        .metadata(EXERCICIO, exercicio)
        .metadata(CONTROLE, idControle)
        .metadata("errors", jobExecution.getAllFailureExceptions());
    }

    // The notification is sent after the update call, so an exception from that update keeps it
    // from being sent.
    this.notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
  }
}
