/*
 * Runs geraPagamento for one line id through a TransactionTemplate set to REQUIRES_NEW, so the
 * chunk's transaction is suspended while that line's payment is generated and committed.
 */
package br.com.ralronex.tributos.batch.baixaautomatica;

import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.service.ProcessaPagamentoLoteService;

import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Writes off one line: generates its payment. Each line runs in a transaction of its own, so a
 * line that fails is recorded with its error and the others go on.
 */
@Component
public class BaixaAutomaticaBatchProcessor implements ItemProcessor<BaixaAutomaticaDetalheId, BaixaAutomaticaDetalhe> {

    private final ProcessaPagamentoLoteService processaPagamentoLoteService;

    private final TransactionTemplate transactionTemplate;

    public BaixaAutomaticaBatchProcessor(ProcessaPagamentoLoteService processaPagamentoLoteService,
                                         PlatformTransactionManager transactionManager) {
        this.processaPagamentoLoteService = processaPagamentoLoteService;
        this.transactionTemplate = new TransactionTemplate(transactionManager);
        // With REQUIRES_NEW, a line's commit does not wait for the chunk's commit; if the chunk
        // later rolls back, payments already committed here stay.
        this.transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }

    @Override
    public BaixaAutomaticaDetalhe process(BaixaAutomaticaDetalheId id) {
        // The template returns whatever geraPagamento returns; a runtime exception thrown inside
        // rolls back only this line's transaction and is then rethrown to the step.
        return transactionTemplate.execute(status -> processaPagamentoLoteService.geraPagamento(id));
    }
}
