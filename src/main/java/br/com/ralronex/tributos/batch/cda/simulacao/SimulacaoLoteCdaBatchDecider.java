/*
 * Chooses the next branch of the simulation job flow. It deserialises the generation DTO from the
 * job parameters and returns the custom status "filterValorMinimoCertidao" when a minimum
 * certificate value is set, or COMPLETED otherwise. The returned status is matched against the
 * transitions declared in the job's flow, so the filter branch runs only when the first case
 * applies.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.dto.documento.cda.GeracaoLoteCdaDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;

import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

public class SimulacaoLoteCdaBatchDecider implements JobExecutionDecider {

    private static final String GERACAO_LOTE_CDA_DTO = "geracaoLoteCdaDto";

    /**
     * Custom exit status; it has to equal the "on" pattern of the flow transition that leads to
     * the minimum-value filter step.
     */
    private static final String FILTER_VALOR_MINIMO_CERTIDAO = "filterValorMinimoCertidao";
   
    @Autowired
    private ObjectMapper objectMapper;
    
    /**
     * Turns the checked JSON parsing error into a RestException carrying HTTP 500, since decide
     * cannot declare checked exceptions.
     */
    private GeracaoLoteCdaDTO getParamGeracaoLoteCdaDTO(JobParameters jobParameters) {
        try {
            return objectMapper.readValue(jobParameters.getString(GERACAO_LOTE_CDA_DTO), GeracaoLoteCdaDTO.class);
        } catch (JsonProcessingException e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR,
                    "Erro ao converter parâmetros da simulação do lote de cda.", e);
        }
    }

    private boolean hasValorMinimoCertidao(JobParameters jobParameters) {
        BigDecimal valorMinimoCertidao = getParamGeracaoLoteCdaDTO(jobParameters).getValorMinimoCertidao();
        // BigDecimal.equals also compares scale, so only a zero with the same scale as
        // BigDecimal.ZERO counts as "no minimum". A value sent as 0.00, or a missing (null) value,
        // is not equal and routes the flow to the filter branch.
        return !BigDecimal.ZERO.equals(valorMinimoCertidao);
    }

    @Override
    public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
        if (hasValorMinimoCertidao(jobExecution.getJobParameters())) {
            return new FlowExecutionStatus(FILTER_VALOR_MINIMO_CERTIDAO);
        } else {
            return FlowExecutionStatus.COMPLETED;
        }
    }

}
