/*
 * Step-scoped reader: the job parameters are injected when the step starts, and on the first read
 * it looks up the lot, loads its lines, keeps those whose situacao allows write-off and iterates
 * their ids. Each later read returns the next id, and null once they run out, which ends the step.
 */
package br.com.ralronex.tributos.batch.baixaautomatica;

import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.PagamentoLoteService;

import java.util.Iterator;
import java.util.Objects;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The lines of the job's lot that may be written off (classified VALIDADO), in file order. They
 * are read when the step opens.
 */
@Component
@StepScope
public class BaixaAutomaticaBatchReader implements ItemReader<BaixaAutomaticaDetalheId> {

    private final PagamentoLoteService pagamentoLoteService;

    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;

    /**
     * Bound from jobParameters, which the job's validator requires, so these values are present
     * whenever the step runs.
     */
    private final Long entidade;

    private final Long exercicio;

    private final Long lote;

    /**
     * Null until the first read; it then holds the remaining ids, so the lines are loaded once per
     * step execution.
     */
    private Iterator<BaixaAutomaticaDetalheId> sequencias;

    public BaixaAutomaticaBatchReader(PagamentoLoteService pagamentoLoteService,
                                      BaixaAutomaticaDetalheService baixaAutomaticaDetalheService,
                                      @Value("#{jobParameters['entidade']}") Long entidade,
                                      @Value("#{jobParameters['exercicio']}") Long exercicio,
                                      @Value("#{jobParameters['lote']}") Long lote) {
        this.pagamentoLoteService = pagamentoLoteService;
        this.baixaAutomaticaDetalheService = baixaAutomaticaDetalheService;
        this.entidade = entidade;
        this.exercicio = exercicio;
        this.lote = lote;
    }

    @Override
    public BaixaAutomaticaDetalheId read() {
        if (Objects.isNull(sequencias)) {
            PagamentoLote pagamentoLote = pagamentoLoteService.findByPagamentoLote(entidade, exercicio, lote);
            sequencias = baixaAutomaticaDetalheService.findByPagamentoLote(pagamentoLote).stream()
                    .filter(detalhe -> Objects.nonNull(detalhe.getSituacao()) && detalhe.getSituacao().permiteBaixa())
                    .map(BaixaAutomaticaDetalhe::getId)
                    .iterator();
        }
        // Returning null tells Spring Batch the input is exhausted; a lot with no eligible lines
        // ends the step after one read.
        return sequencias.hasNext() ? sequencias.next() : null;
    }
}
