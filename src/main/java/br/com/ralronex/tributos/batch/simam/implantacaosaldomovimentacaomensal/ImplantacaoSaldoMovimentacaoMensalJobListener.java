/*
 * Sends a notification to the TRIBUTOS destination when the balance-versus-monthly-movement job
 * starts and another when it ends. Both callbacks read the entidade and exercicio job parameters
 * and tag the message with the tenant identifier from TenantUtils and the job type. Each message
 * is sent for the user id taken from SecurityUtils. The end message's text depends on the final
 * batch status, and a failed run also attaches the execution's failure exceptions.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldomovimentacaomensal;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class ImplantacaoSaldoMovimentacaoMensalJobListener extends JobExecutionListenerSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImplantacaoSaldoMovimentacaoMensalJobListener.class);

    /**
     * These keys are used both as job parameter names and as notification metadata keys, so they
     * must match the keys the job validator requires.
     */
    private static final String ENTIDADE = "entidade";
    private static final String EXERCICIO = "exercicio";

    private static final String JOB_TYPE = "jobType";

    /**
     * This is the same string the job config gives the job builder as the job name, so the
     * metadata identifies this job.
     */
    private static final String IMPLANTACAO_SALDO_MOVIMENTACAO_MENSAL = JobType.SIMAM_IMPLANTACAO_SALDO_MOVIMENTACAO_MENSAL.getTipo();

    private final NotificacaoClient notificacaoClient;

    public ImplantacaoSaldoMovimentacaoMensalJobListener(NotificacaoClient notificacaoClient) {
        this.notificacaoClient = notificacaoClient;
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // requireNonNull turns a missing parameter into an immediate NullPointerException, before
        // any notification is sent.
        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));

        Notificacao notificacao = Notificacao.builder()
            .text("SIM-AM - Implantação Saldo x Movimentação Mensal iniciada")
            .title(String.format("Foi iniciada a geração de dados de Implantação Saldo x Movimentação Mensal - %s ", exercicio.toString()))
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
            .metadata(JOB_TYPE, IMPLANTACAO_SALDO_MOVIMENTACAO_MENSAL)
            .metadata(ENTIDADE, entidade)
            .metadata(EXERCICIO, exercicio)
            .build();

         notificacaoClient.send(notificacao, SecurityUtils.getUserId());
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        Long entidade = Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));

        // Only the common fields are set here; the text, title and metadata are added below
        // according to the final status.
        Notificacao.Builder notificacao = Notificacao.builder()
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        if(BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {

            notificacao
                .text("SIM-AM - Implantação Saldo x Movimentação Mensal finalizada com sucesso")
                .title(String.format("Os dados referentes a Implantação Saldo x Movimentação Mensal - %s foram gerados com sucesso.", exercicio.toString()))
                .metadata(JOB_TYPE, IMPLANTACAO_SALDO_MOVIMENTACAO_MENSAL)
                .metadata(ENTIDADE, entidade)
                .metadata(EXERCICIO, exercicio);

        }

        // A status other than COMPLETED or FAILED, such as STOPPED, skips both branches, so the
        // message is still sent but carries only the time, tenant and destination.
        if(BatchStatus.FAILED.equals(jobExecution.getStatus())) {

            // The failure exceptions collected from the job and its steps go under the errors key.
            // Unlike the success title, this title does not include the year.
            notificacao
                .text("Erro na geração de dados do SIM-AM - Implantação Saldo x Movimentação Mensal")
                .title("Não foi possível gerar os dados.")
                .metadata(JOB_TYPE, IMPLANTACAO_SALDO_MOVIMENTACAO_MENSAL)
                .metadata(ENTIDADE, entidade)
                .metadata(EXERCICIO, exercicio)
                .metadata("errors", jobExecution.getAllFailureExceptions());

        }

        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
