/*
 * Converts each row from the balance query into an ImplantacaoSaldoItem. The item points to the
 * control record and the installment by JPA references, and its value is converted to the
 * reference date using the correction form that applies. beforeStep loads the job parameters,
 * every correction form and the monetary changes into fields that process then reads, so process
 * depends on beforeStep having run. Because the component is step-scoped, each step execution gets
 * a fresh instance, fresh caches and fresh state. Default correction forms are looked up per debt
 * only when a row has none, and are cached on first use.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldo;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldo;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldoItem;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.SituacaoLegal;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoConsultaDTO;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.MudancaMonetariaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoUtils;
import br.com.ralronex.tributos.util.DateUtils;

import com.amazonaws.jmespath.ObjectMapperSingleton;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;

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
public class ImplantacaoSaldoBatchProcessor implements ItemProcessor<ImplantacaoSaldoConsultaDTO, ImplantacaoSaldoItem> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImplantacaoSaldoBatchProcessor.class);
    private static final String LOG_PARAM = "SIM-AM - Implantação de Saldo - ";

    /**
     * Correction forms by id, filled once in beforeStep and only read by process.
     */
    private final Map<Long, FormaCorrecao> formasDeCorrecao = new ConcurrentHashMap<>();
    /**
     * Caches the default correction form per debt id (idDivida), so repeated rows of one debt
     * query the service only once.
     */
    private final Map<Long, FormaCorrecao> outrasFormasDeCorrecao = new ConcurrentHashMap<>();

    private LocalDate dataReferencia = null;
    private Long idControle = null;

    private StepExecution stepExecution;

    /**
     * Loaded once per step and passed unchanged to every value conversion.
     */
    private List<MudancaMonetaria> mudancasMonetarias = new ArrayList<>();

    private final EntityManager entityManager;
    private final FormaCorrecaoService formaCorrecaoService;
    private final MudancaMonetariaService mudancaMonetariaService;

    public ImplantacaoSaldoBatchProcessor(EntityManager entityManager, FormaCorrecaoService formaCorrecaoService, MudancaMonetariaService mudancaMonetariaService) {
        this.entityManager = entityManager;
        this.formaCorrecaoService = formaCorrecaoService;
        this.mudancaMonetariaService = mudancaMonetariaService;
    }

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;

        LOGGER.info(LOG_PARAM + "Iniciando geração de dados");

        // requireNonNull makes a missing idControle fail the step before any item is processed.
        idControle = Objects.requireNonNull(this.stepExecution
                .getJobExecution()
                .getJobParameters()
                .getLong("idControle"));

        // The reference date comes from the "dataReferencia" parameter and is converted from Date
        // to LocalDate. If that parameter is absent, the step fails here.
        dataReferencia = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution
                .getJobExecution()
                .getJobParameters()
                .getDate("dataReferencia")));

        LOGGER.info(LOG_PARAM + "Criando lista das formas de correções existentes");

        // Lists every form without paging, then fetches each one again by id with findOne. That
        // costs one extra call per form, and the map holds the findOne result rather than the list
        // element.
        formaCorrecaoService.findAll(Pageable.unpaged())
                .getContent()
                .stream()
                .map(FormaCorrecao::getId)
                .forEach(idFormaCorrecao -> formasDeCorrecao.put(idFormaCorrecao, formaCorrecaoService.findOne(idFormaCorrecao)));

        // The monetary changes are requested with an empty filter argument.
        this.mudancasMonetarias = mudancaMonetariaService.findByRsql(Optional.empty());
    }

    @Override
    public ImplantacaoSaldoItem process(ImplantacaoSaldoConsultaDTO item) {
        ImplantacaoSaldoItem implantacaoSaldoItem = new ImplantacaoSaldoItem();
        // getReference creates proxies without reading the rows, so only ids are attached. A
        // nonexistent id surfaces later, when the proxy is accessed or flushed.
        implantacaoSaldoItem.setImplantacaoSaldo(entityManager.getReference(ImplantacaoSaldo.class, idControle));
        implantacaoSaldoItem.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));
        // Numeric codes are mapped to enums through fromValue. A null code throws
        // NullPointerException at intValue.
        implantacaoSaldoItem.setClassificacaoTipoTributo(ClassificacaoTipoTributo.fromValue(item.getClassificacaoReceita().intValue()));
        implantacaoSaldoItem.setSituacaoLegal(SituacaoLegal.fromValue(item.getSituacaoLegal().intValue()));
        implantacaoSaldoItem.setSituacaoDebito(entityManager.getReference(SituacaoParcela.class, item.getSituacaoDebito()));
        implantacaoSaldoItem.setDataLancamento(item.getDataLancamento());
        implantacaoSaldoItem.setDataSituacao(item.getDataSituacao());
        implantacaoSaldoItem.setDataDividaAtiva(item.getDataDividaAtiva());

        FormaCorrecao formaCorrecao = null;

        // A debt that carries its own correction form uses the preloaded map. Otherwise the
        // default form for the debt, entity and year is used.
        if (Objects.nonNull(item.getFormaCorrecao())) {
            formaCorrecao = formasDeCorrecao.get(item.getFormaCorrecao());
        } else {
            // The service is called only on a cache miss. The cache key is just idDivida, so the
            // entidade and exercicio of the first row seen for a debt decide the cached form.
            formaCorrecao = Optional.ofNullable(outrasFormasDeCorrecao.get(item.getIdDivida())).orElseGet(() -> {
                FormaCorrecao fc = formaCorrecaoService.getFormaCorrecaoPadrao(item.getIdDivida(), item.getEntidade(), item.getExercicio());
                outrasFormasDeCorrecao.put(item.getIdDivida(), fc);
                return fc;
            });
        }

        // The value is converted from the launch date (accounting or inclusion date, chosen in the
        // query) to the reference date, using the chosen form and the monetary changes.
        implantacaoSaldoItem.setValor(CalculoCorrecaoUtils.converteMoedaOuAplicaMudanca(
                item.getValor(), item.getDataLancamento(), dataReferencia, formaCorrecao, mudancasMonetarias));

        return implantacaoSaldoItem;
    }

    @OnProcessError
    public void onProcessError(ImplantacaoSaldoConsultaDTO item, Exception e) throws Exception {
        LOGGER.error(LOG_PARAM + "Erro: {}\n{})", e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
        throw e;
    }

}
