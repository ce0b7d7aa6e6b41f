/*
 * Persists each chunk of cadastros whose debits were generated, then records a property valuation
 * for those whose debt type is IPTU. write saves every item first, then filters the IPTU ones. For
 * each of those, it sums the territorial and building venal values across the item's calculation
 * results. A CadastroImobiliarioAvaliacao is created only when both sums are strictly positive. A
 * single EntityManager flush at the end of write sends all pending inserts and updates to the
 * database before the chunk commits.
 */
package br.com.ralronex.tributos.batch.geracaodebitocalculo;

import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoResultado;
import br.com.ralronex.tributos.calculo.service.CalculoCadastroService;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioAvaliacao;
import br.com.ralronex.tributos.service.CadastroImobiliarioAvaliacaoService;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class GeracaoDebitoCalculoBatchWriter implements ItemWriter<CalculoCadastro> {
    private static final Logger LOGGER = LoggerFactory.getLogger(GeracaoDebitoCalculoBatchWriter.class);

    private final CalculoService calculoService;
    private final CalculoCadastroService calculoCadastroService;
    private final EntityManager entityManager;
    private final CadastroImobiliarioAvaliacaoService avaliacaoService;

    private StepExecution stepExecution;

    public GeracaoDebitoCalculoBatchWriter(CalculoService calculoService,
                                           CalculoCadastroService calculoCadastroService,
                                           EntityManager entityManager,
                                           CadastroImobiliarioAvaliacaoService avaliacaoService) {
        this.calculoService = calculoService;
        this.calculoCadastroService = calculoCadastroService;
        this.entityManager = entityManager;
        this.avaliacaoService = avaliacaoService;
    }

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends CalculoCadastro> items) {
        LOGGER.info("Salvando a geração de débitos dos cadastros. Read count {}. Job Id {}.", stepExecution.getReadCount(),
                stepExecution.getJobExecution().getId());
        // Every item is saved, whatever its debt type, before any valuation is built.
        items.forEach(calculoCadastro -> calculoCadastroService.save(calculoCadastro, null));
        // A missing divida or tipoDivida maps to null, which never equals IPTU, so such items are
        // skipped.
        items.stream()
                .filter(calculoCadastro -> TipoDivida.IPTU.equals(
                        Optional.ofNullable(calculoCadastro.getDivida())
                                .map(Divida::getTipoDivida)
                                .orElse(null)))
                .forEach(this::createNewCadastroImobiliarioAvaliacao);
        // Flushing here makes constraint or mapping errors from either save surface inside write,
        // where the chunk fails, rather than at commit.
        entityManager.flush();
    }

    /**
     * Example: results with territorial values 100 and null and building values 50 and 30 give
     * territorial 100 and building 80, so a valuation is created. With no results both sums stay
     * ZERO and nothing is created.
     */
    private void createNewCadastroImobiliarioAvaliacao(CalculoCadastro calculoCadastro) {
        BigDecimal valorPredialSomado = BigDecimal.ZERO;
        BigDecimal valorTerritorialSomado = BigDecimal.ZERO;
        if (!calculoCadastro.getResultados().isEmpty()) {
            valorTerritorialSomado = sumValoresTerritoriais(calculoCadastro.getResultados());
            valorPredialSomado = sumValoresPrediais(calculoCadastro.getResultados());
        }
        if (areTheValuesValidForGenaration(valorPredialSomado, valorTerritorialSomado)) {
            newCadastroImobiliarioAvaliacao(calculoCadastro, valorPredialSomado, valorTerritorialSomado);
        }
    }

    /**
     * A null value counts as zero, and an empty list yields BigDecimal.ZERO; sumValoresPrediais
     * below follows the same rule for the building value.
     */
    public BigDecimal sumValoresTerritoriais(List<CalculoResultado> resultados) {
        return resultados
                .stream()
                .map(resultado -> Optional.ofNullable(resultado.getValorVenalTerritorial()).orElse(BigDecimal.ZERO))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public BigDecimal sumValoresPrediais(List<CalculoResultado> resultados) {
        return resultados
                .stream()
                .map(resultado -> Optional.ofNullable(resultado.getValorVenalPredial()).orElse(BigDecimal.ZERO))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Both sums must be strictly above zero, so a property with building value 0 is skipped.
     * compareTo ignores scale, so 0.00 also counts as zero.
     */
    public boolean areTheValuesValidForGenaration(BigDecimal predial, BigDecimal territorial) {
        return predial.compareTo(BigDecimal.ZERO) > 0 && territorial.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Builds the valuation through the fromGeracaoDebito factory and saves it through the service.
     */
    public void newCadastroImobiliarioAvaliacao(CalculoCadastro calculoCadastro,
                                                BigDecimal valorPredial,
                                                BigDecimal valorTerritorial) {
        CadastroImobiliarioAvaliacao avaliacao =
                CadastroImobiliarioAvaliacao.fromGeracaoDebito(calculoCadastro, valorPredial, valorTerritorial);
        avaliacaoService.save(avaliacao, null);
    }
}
