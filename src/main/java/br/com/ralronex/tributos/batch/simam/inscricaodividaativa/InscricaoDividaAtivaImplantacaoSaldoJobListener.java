/*
 * Sends a notification when the balance-implantation job starts and another when it ends. Both
 * carry the job type, entity, fiscal year and control id as metadata, and both are sent for the
 * current user and tenant. The end message gets a success title and text only for COMPLETED. For
 * FAILED it gets an error title and text plus the failure exceptions. Any other final status sends
 * the notification with metadata and no title or text.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.util.Date;
import java.util.Objects;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class InscricaoDividaAtivaImplantacaoSaldoJobListener  extends JobExecutionListenerSupport {
    private static final String ENTIDADE = "entidade";
    private static final String EXERCICIO = "exercicio";
    private static final String CONTROLE = "idControle";
    private static final String JOB_TYPE = "jobType";
    /**
     * Job type string shared with the batch config, so notifications name the same job the config
     * registers.
     */
    private static final String INSCRICAO_DIVIDA_ATIVA_IMPLANTACAO_SALDO = JobType.SIMAM_INSCRICAO_DIVIDA_ATIVA_IMPLANTACAO_SALDO.getTipo();

    private final NotificacaoClient notificacaoClient;

    public InscricaoDividaAtivaImplantacaoSaldoJobListener(NotificacaoClient notificacaoClient) {
        this.notificacaoClient = notificacaoClient;
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // All three parameters are required. A missing one throws NullPointerException before any
        // notification is sent.
        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));
        Long idControle = Objects.requireNonNull(jobExecution.getJobParameters().getLong(CONTROLE));


        Notificacao notificacao = Notificacao.builder()
                .title("SIM-AM - Inscrição de dívida ativa (Implantação de saldo) iniciado")
                .text(String.format("Iniciada a geração de dados de Inscrição de dívida ativa (Implantação de saldo) do exercício %d.", exercicio))
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, INSCRICAO_DIVIDA_ATIVA_IMPLANTACAO_SALDO)
                .metadata(ENTIDADE, entidade)
                .metadata(EXERCICIO, exercicio)
                .metadata(CONTROLE, idControle)
                .build();

        notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }


    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));
        Long idControle = Objects.requireNonNull(jobExecution.getJobParameters().getLong(CONTROLE));
        // Common fields and metadata are set up front, so every final status sends them whichever
        // branch below applies.
        Notificacao.Builder notificacao = Notificacao.builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata(JOB_TYPE, INSCRICAO_DIVIDA_ATIVA_IMPLANTACAO_SALDO)
                .metadata(ENTIDADE, entidade)
                .metadata(EXERCICIO, exercicio)
                .metadata(CONTROLE, idControle);

        // COMPLETED and FAILED are exclusive. For statuses such as STOPPED neither branch runs,
        // and only the common fields are sent.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.title("SIM-AM - Inscrição de Dívida Ativa (Implantação de saldo) finalizado com sucesso")
                    .text(String.format("Os dados referentes à Inscrição de Dívida Ativa (Implantação de saldo) do exercício %d foram gerados com sucesso.", exercicio));
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao
                    .title("Erro na geração de dados do SIM-AM - Inscrição de Dívida Ativa")
                    .text("Não foi possível gerar os dados.")
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        // The notification goes out after every job run, whatever the final status.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }

}
