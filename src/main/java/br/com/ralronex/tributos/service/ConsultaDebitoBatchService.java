/*
 * Supports debt-query batch runs: it applies the values computed by CalculoAcrescimoService
 * (juros, multa, correção) to debt items, saves and reads query records, and recovers the filter a
 * query was started with. calcularAcrescimos updates each item in place from the calculation
 * result. getFiltro goes from the query record to its Spring Batch job execution, reads that
 * execution's "filtro" job parameter and deserializes it from JSON into FiltroConsultaDebitoDTO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ConsultaDebito;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.dto.ConsultaDebitoItemDTO;
import br.com.ralronex.tributos.dto.ConsultaDebitoValoresDTO;
import br.com.ralronex.tributos.dto.DebitoConstituidoItemDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.repository.ConsultaDebitoRepository;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.batch.core.JobParameters;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ConsultaDebitoBatchService extends CrudService<ConsultaDebito, Long> {

    private final ConsultaDebitoRepository consultaDebitoRepository;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final BatchService batchService;
    private final ObjectMapper objectMapper;

    public ConsultaDebitoBatchService(
            ConsultaDebitoRepository consultaDebitoRepository,
            CalculoAcrescimoService calculoAcrescimoService,
            BatchService batchService,
            ObjectMapper objectMapper) {
        this.consultaDebitoRepository = consultaDebitoRepository;
        this.calculoAcrescimoService = calculoAcrescimoService;
        this.batchService = batchService;
        this.objectMapper = objectMapper;
    }

    /**
     * Mutates each item of the list in place and returns nothing, so an empty list does nothing.
     * Every item is priced with the same payment form id and reference date. Its valorLiquido
     * receives the calculation's valorTotal, while valor, juros, multa and correção are copied as
     * computed.
     */
    public void calcularAcrescimos(List<DebitoConstituidoItemDTO> debitoConstituidoItem,
                                   FormaPagamento formaPagamentoPadrao,
                                   LocalDate dataReferencia) {
        debitoConstituidoItem.forEach(debito -> {
            AcrescimoDTO acrescimo = calculoAcrescimoService.calculaAcrescimos(
                    AcrescimoDTO.of(debito,
                            formaPagamentoPadrao.getId(),
                            dataReferencia),
                    Optional.empty());

            debito.setValor(acrescimo.getValor());
            debito.setValorJuros(acrescimo.getValorJuros());
            debito.setValorMulta(acrescimo.getValorMulta());
            debito.setValorCorrecao(acrescimo.getValorCorrecao());
            debito.setValorLiquido(acrescimo.getValorTotal());
        });
    }

    public ConsultaDebito create(ConsultaDebito consultaDebito) {
        return consultaDebitoRepository.save(consultaDebito);
    }

    public Page<ConsultaDebitoItemDTO> getDebitos(Long idConsulta, String tipoAgrupamento, Pageable pageable) {
        return consultaDebitoRepository.findDebitos(idConsulta, tipoAgrupamento, pageable);
    }

    public ConsultaDebitoValoresDTO getResumo(Long idConsulta) {
        return consultaDebitoRepository.getResumo(idConsulta);
    }

    /**
     * Throws EloValidationException when the query id is unknown and JsonProcessingException when
     * the stored parameter is not valid JSON for the DTO.
     */
    public FiltroConsultaDebitoDTO getFiltro(Long idConsulta) throws JsonProcessingException {
        JobParameters jobParameters = findJobParametersById(idConsulta);
        String filtro = jobParameters.getString("filtro");

        return objectMapper.readValue(filtro, FiltroConsultaDebitoDTO.class);
    }

    /**
     * The query record links to the Spring Batch job execution that ran it, and that execution's
     * id is used to look up its job parameters.
     */
    private JobParameters findJobParametersById(Long idConsulta) {
        ConsultaDebito consultaDebito =
                consultaDebitoRepository.findById(idConsulta).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar a consulta de débitos com id %d", idConsulta)));
        return batchService.getJobParametersById(consultaDebito.getBatchJobExecution().getId());
    }
}
