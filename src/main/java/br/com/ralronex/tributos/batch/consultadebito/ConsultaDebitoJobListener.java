/*
 * Wires the debit-query batch job to its query record and to user notifications. beforeJob
 * deserializes the JSON "filtro" parameter and loads the ConsultaDebito named by "idConsulta". It
 * then links that record to the running execution, saves it, and puts the record, the filter and
 * the default payment form into the job execution context for the steps to read. It ends by
 * sending a start notification. afterJob sends one end notification whose content depends on the
 * final status, and it reads the record that beforeJob stored, so the two callbacks share that
 * context entry.
 */
package br.com.ralronex.tributos.batch.consultadebito;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.tributos.domain.ConsultaDebito;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.exception.JobParameterSerializationException;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ConsultaDebitoBatchService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.utils.TenantUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
public class ConsultaDebitoJobListener extends JobExecutionListenerSupport {

    /**
     * Context key written by beforeJob and read back by enviaNotificacaoFim; both must use this
     * same constant.
     */
    private static final String CONSULTA_DEBITO = "consultaDebito";

    private final NotificacaoClient notificacaoClient;
    private final ObjectMapper objectMapper;
    private final FormaPagamentoService formaPagamentoService;
    private final ConsultaDebitoBatchService consultaDebitoBatchService;

    public ConsultaDebitoJobListener(NotificacaoClient notificacaoClient, ObjectMapper objectMapper,
                                     FormaPagamentoService formaPagamentoService, ConsultaDebitoBatchService consultaDebitoBatchService) {
        this.notificacaoClient = notificacaoClient;
        this.objectMapper = objectMapper;
        this.formaPagamentoService = formaPagamentoService;
        this.consultaDebitoBatchService = consultaDebitoBatchService;
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        // The filter is deserialized before the lookup, so a missing or malformed "filtro" fails
        // the job before the query record is touched.
        FiltroConsultaDebitoDTO filtro = getFiltroFromJobParameters(jobExecution.getJobParameters());
        // A missing row aborts beforeJob with a validation exception, so nothing is written to the
        // context and no start notification is sent.
        ConsultaDebito consultaDebito = consultaDebitoBatchService.findById(jobExecution.getJobParameters()
                .getLong("idConsulta"))
                .orElseThrow(() -> new EloValidationException("Não foi possível encontrar a consulta de débitos."));
        // The link is saved right away, so the record points to this execution before any step
        // runs.
        consultaDebito.setBatchJobExecution(BatchJobExecution.of(jobExecution));
        consultaDebitoBatchService.save(consultaDebito, null);
        // Looked up once per job and shared through the context instead of being fetched by each
        // step.
        FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
        // These three keys ("consultaDebito", "filtro", "formaPagamentoPadrao") are what this
        // job's steps must use to read the values back.
        jobExecution.getExecutionContext().put(CONSULTA_DEBITO, consultaDebito);
        jobExecution.getExecutionContext().put("filtro", filtro);
        jobExecution.getExecutionContext().put("formaPagamentoPadrao", formaPagamentoPadrao);
        enviaNotificacaoInicio(jobExecution);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        enviaNotificacaoFim(jobExecution);
    }

    private FiltroConsultaDebitoDTO getFiltroFromJobParameters(JobParameters jobParameters) {
        try {
            return objectMapper.readValue(Objects.requireNonNull(jobParameters.getString("filtro")), FiltroConsultaDebitoDTO.class);
        } catch (IOException e) {
            throw new JobParameterSerializationException("Erro ao desserializar o filtro no parâmetro do job", e);
        }
    }

    private void enviaNotificacaoInicio(JobExecution jobExecution) {
        Notificacao notificacao = Notificacao
                .builder()
                .text("Geração da consulta de débitos foi iniciado")
                .title("Foi iniciada a geração da consulta de débitos")
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .build();
        // The start notification requires a user id; without one a NullPointerException is thrown
        // here, after the query record has already been linked and saved.
        notificacaoClient.send(notificacao, Objects.requireNonNull(SecurityUtils.getUserId()));
    }

    private void enviaNotificacaoFim(JobExecution jobExecution) {
        Notificacao.Builder notificacao = Notificacao
                .builder()
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS);

        // Only COMPLETED and FAILED add text, title and metadata; any other status sends a
        // notification carrying just time, tenant and destination.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            // Reuses the instance stored by beforeJob instead of reloading it.
            ConsultaDebito consultaDebito = (ConsultaDebito) jobExecution.getExecutionContext().get(CONSULTA_DEBITO);
            notificacao
                    .text("Geração da consulta dos débitos finalizada com sucesso")
                    .title(String.format("Geração da consulta dos débitos: %d finalizada com sucesso", consultaDebito.getId()))
                    .metadata("jobType", JobType.CONSULTA_DEBITO.getTipo())
                    .metadata("consultaDebito", consultaDebito);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacao
                    .text("Erro na consulta dos débitos")
                    .title(String.format("Não foi possível realizar a consulta dos débitos %d.", jobExecution.getJobParameters().getLong("idConsulta")))
                    .metadata("jobType", JobType.CONSULTA_DEBITO.getTipo())
                    .metadata("errors", jobExecution.getAllFailureExceptions());
        }

        // Sent for every final status; here the user id is passed without the null check used for
        // the start notification.
        notificacaoClient.send(notificacao.build(), SecurityUtils.getUserId());
    }
}
