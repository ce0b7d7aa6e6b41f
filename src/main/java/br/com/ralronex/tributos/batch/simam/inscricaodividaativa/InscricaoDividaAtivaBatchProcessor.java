/*
 * Computes the corrected value of each debt inscription row in the chunk step, with one processor
 * instance per step execution. beforeStep reads the job parameters and, unless the
 * implantacaoSaldo flag is set, preloads every correction form and all monetary changes. process
 * then passes the inscription value, inscription date, reference date, chosen form and those
 * changes to CalculoCorrecaoUtils. When the flag is set, nothing is loaded and the inscription
 * value is copied unchanged as the corrected value.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaConsultaDTO;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.MudancaMonetariaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoUtils;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class InscricaoDividaAtivaBatchProcessor
        implements ItemProcessor<InscricaoCreditoDividaAtivaConsultaDTO, InscricaoCreditoDividaAtivaConsultaDTO> {


    private static final Logger LOGGER = LoggerFactory.getLogger(InscricaoDividaAtivaBatchProcessor.class);

    /**
     * Preloaded in beforeStep and keyed by correction form id; it serves rows that name their own
     * form.
     */
    private Map<Long, FormaCorrecao> formasDeCorrecao = new ConcurrentHashMap<>();
    /**
     * Filled lazily by resolveFormaCorrecao and keyed by debt id; it holds the default form the
     * service returns.
     */
    private Map<Long, FormaCorrecao> outrasFormasDeCorrecao = new ConcurrentHashMap<>();
    private List<MudancaMonetaria> mudancasMonetarias = new ArrayList<>();
    private LocalDate dataReferencia = null;
    /**
     * Stays null until beforeStep runs, and process unboxes it, so beforeStep must run before any
     * item is processed.
     */
    private Boolean isImplantacaoSaldo;

    private final FormaCorrecaoService formaCorrecaoService;
    private final ObjectMapper objectMapper;

    private final MudancaMonetariaService mudancaMonetariaService;

    public InscricaoDividaAtivaBatchProcessor(FormaCorrecaoService formaCorrecaoService,
                                             ObjectMapper objectMapper, MudancaMonetariaService mudancaMonetariaService) {
        this.formaCorrecaoService = formaCorrecaoService;
        this.objectMapper = objectMapper;
        this.mudancaMonetariaService = mudancaMonetariaService;
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {

        LOGGER.info("SIM-AM - Inscrição Dívida Ativa - Iniciando geração de dados");

        // dataReferencia is not among the job validator's required keys, so requireNonNull is what
        // stops a launch without it. It is checked even in implantação mode.
        this.dataReferencia = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataReferencia")));  
        
        // Only the exact string true turns the mode on. An absent parameter defaults to false, and
        // values such as TRUE or 1 also count as false.
        isImplantacaoSaldo = "true".equals(stepExecution.getJobExecution().getJobParameters().getString("implantacaoSaldo", "false"));
        outrasFormasDeCorrecao = new ConcurrentHashMap<>();
        formasDeCorrecao = new ConcurrentHashMap<>();

        if (isImplantacaoSaldo) {
            Long exercicio = stepExecution.getJobExecution().getJobParameters().getLong("exercicio");
            Long idControle = stepExecution.getJobExecution().getJobParameters().getLong("idControle");

            LOGGER.info("SIM-AM - Inscrição Dívida Ativa - Implantação Saldo - Iniciando geração de dados - idControle: {}, exercicio: {} ", idControle, exercicio);
            // Returning here skips loading the forms and monetary changes, which process does not
            // use in this mode; dataInicial and dataFinal are not read.
            return;
        }
        
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));

        LOGGER.info("SIM-AM - Inscrição Dívida Ativa - Iniciando geração de dados - data inicial: {}, data final: {} ", dataInicial, dataFinal);

        LOGGER.info("SIM-AM - Inscrição Dívida Ativa - carregando lista das formas de correções existentes");
        // findAll only supplies the ids. Each form is then loaded again with findOne and that
        // result is stored, so there is one extra service call per form.
        this.formaCorrecaoService.findAll(Pageable.unpaged())
            .getContent()
            .stream()
            .map(FormaCorrecao::getId)
            .forEach(idFormaCorrecao -> formasDeCorrecao.put(idFormaCorrecao, this.formaCorrecaoService.findOne(idFormaCorrecao)));

        this.mudancasMonetarias = this.mudancaMonetariaService.findByRsql(Optional.empty());
    }

    @Override
    public InscricaoCreditoDividaAtivaConsultaDTO process(InscricaoCreditoDividaAtivaConsultaDTO item) {

        // For example, a row with vlInscricao 150.00 leaves with valorCorrigido 150.00.
        if(this.isImplantacaoSaldo){
            item.setValorCorrigido(item.getVlInscricao());
            return item;
        }

        FormaCorrecao formaCorrecao = this.resolveFormaCorrecao(item);

        BigDecimal valorCorrigido = CalculoCorrecaoUtils
            .converteMoedaOuAplicaMudanca(
                item.getVlInscricao(),
                item.getDtInscricao(),
                this.dataReferencia,
                formaCorrecao,
                this.mudancasMonetarias
            );
        item.setValorCorrigido(valorCorrigido);

        return item;
    }

    private FormaCorrecao resolveFormaCorrecao(InscricaoCreditoDividaAtivaConsultaDTO item){

        if(Objects.nonNull(item.getFormaCorrecao())){
            // A form id that is not in the preloaded map yields null, and that null is passed on
            // to the calculation as is.
            return this.formasDeCorrecao.get(item.getFormaCorrecao());
        }

        // forma de correção padrão da dívida, guardada por idDivida
        return Optional.ofNullable(this.outrasFormasDeCorrecao.get(item.getIdDivida()))
            .orElseGet(() -> {
                // The lookup uses entidade and exercicio, but the cache key is only idDivida. So
                // the first item seen for a debt fixes the form used for that debt's later items
                // in this step.
                FormaCorrecao formaCorrecaoPadrao = this.formaCorrecaoService.getFormaCorrecaoPadrao(item.getIdDivida(), item.getEntidade(), item.getExercicio());
                this.outrasFormasDeCorrecao.put(item.getIdDivida(), formaCorrecaoPadrao);
                return formaCorrecaoPadrao;
            });
    }

    @OnProcessError
    public void onProcessError(InscricaoCreditoDividaAtivaConsultaDTO item, Exception e) throws JsonProcessingException {
        // If the item cannot be serialized, writeValueAsString throws JsonProcessingException out
        // of this listener.
        LOGGER.error("SIM-AM - Inscrição Dívida Ativa - erro: {}\n{})",
                e.getMessage(), objectMapper.writeValueAsString(item));
    }
}
