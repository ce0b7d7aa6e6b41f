/*
 * Step-scoped reader of the simulation step: on the first read it fetches the lot by idLote, takes
 * the filter string stored there and queries the debts for that filter and the entidade parameter.
 * Each read then returns the next debt, and null at the end.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.tributos.dto.documento.cda.DebitoGeracaoCdaDTO;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaRepository;

import java.util.Iterator;
import java.util.Objects;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The debts matching the filter the lot records, for the job's entidade; read when the step
 * opens.
 */
@Component
@StepScope
public class SimulacaoLoteCdaBatchReader implements ItemReader<DebitoGeracaoCdaDTO> {

    private final DebitoRepository debitoRepository;

    private final LoteCdaRepository loteCdaRepository;

    private final Long idLote;

    private final Long entidade;

    /**
     * Null until the first read, so both queries run once per step execution.
     */
    private Iterator<DebitoGeracaoCdaDTO> debitos;

    public SimulacaoLoteCdaBatchReader(DebitoRepository debitoRepository, LoteCdaRepository loteCdaRepository,
                                       @Value("#{jobParameters['idLote']}") Long idLote,
                                       @Value("#{jobParameters['entidade']}") Long entidade) {
        this.debitoRepository = debitoRepository;
        this.loteCdaRepository = loteCdaRepository;
        this.idLote = idLote;
        this.entidade = entidade;
    }

    @Override
    public DebitoGeracaoCdaDTO read() {
        if (Objects.isNull(debitos)) {
            // orElseThrow throws NoSuchElementException when no lot has this id, which fails the
            // step on its first read.
            String filtro = loteCdaRepository.findById(idLote).orElseThrow().getFiltro();
            debitos = debitoRepository.findDebitosGeracaoCDA(filtro, entidade).iterator();
        }
        // An empty debt list makes the first read return null, so the step ends with no items.
        return debitos.hasNext() ? debitos.next() : null;
    }
}
