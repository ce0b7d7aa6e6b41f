/*
 * Runs after the job ends, whatever its status. It sums the write and skip counts of the job's
 * step executions and logs them. It then sends a notification to the tributos destination for the
 * current tenant and user. A completed job reports the counts in the title. Any other status gets
 * a fixed error title with the job's failure exceptions as metadata.
 */
package br.com.ralronex.tributos.batch.updatecodigobarrasqrcode;

import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.util.Date;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

/**
 * Notifies the end of the update with how many boletos were updated at the bank and how many the
 * bank refused.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class UpdateCodigoBarrasQRCodeJobListener extends JobExecutionListenerSupport {

    private static final String JOB_TYPE = "jobType";

    private final NotificacaoClient notificacaoClient;

    @Override
    public void afterJob(JobExecution jobExecution) {
        // The write count is the number of logs saved, that is, boletos updated at the bank. The
        // skip count adds read, process and write skips. For example, 25 boletos with 2 refused
        // give 23 updated and 2 refused.
        int atualizados = jobExecution.getStepExecutions().stream().mapToInt(StepExecution::getWriteCount).sum();
        int recusados = jobExecution.getStepExecutions().stream().mapToInt(StepExecution::getSkipCount).sum();
        log.info("Atualização de código de barras/QR Code PIX Itaú {}: {} boleto(s) atualizado(s), {} recusado(s)",
                jobExecution.getStatus(), atualizados, recusados);

        var notificacao = Notificacao.builder()
            .time(new Date())
            .tenantId(TenantUtils.getIdentificadorTenant())
            .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
            .metadata(JOB_TYPE, JobType.ATUALIZACAO_CODIGO_BARRAS_QRCODE_ITAU.getTipo());
        // Only COMPLETED counts as success. FAILED, STOPPED or any other status takes the error
        // branch.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacao.text("Atualização de código de barras finalizada")
                .title(String.format("%d boleto(s) atualizado(s) no banco, %d recusado(s).", atualizados, recusados));
        } else {
            notificacao.text("Erro na atualização de código de barras")
                .title("Não foi possível atualizar o código de barras dos boletos.")
                .metadata("errors", jobExecution.getAllFailureExceptions());
        }
        // The recipient is the user id that SecurityUtils returns on the thread running afterJob.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
