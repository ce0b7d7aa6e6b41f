/*
 * Spring service for credit entries (lançamento de crédito), built on CrudService for
 * LancamentoCredito. findLancamentoCredito checks that the entity exists, then queries
 * LancamentoCreditoRepository. Two update methods recompute final values either for a period or
 * for one control id, each inside a Spring transaction.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.simam.LancamentoCredito;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.LancamentoCreditoRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LancamentoCreditoService extends CrudService<LancamentoCredito, Long> {
    private final EntidadeRepository entidadeRepository;
    private final LancamentoCreditoRepository lancamentoCreditoRepository;

    /**
     * Explicit constructor injection; CrudService is set up through its no-argument constructor.
     */
    public LancamentoCreditoService(EntidadeRepository entidadeRepository, LancamentoCreditoRepository lancamentoCreditoRepository) {
        this.entidadeRepository = entidadeRepository;
        this.lancamentoCreditoRepository = lancamentoCreditoRepository;
    }

    public List<LancamentoCreditoDTO> findLancamentoCredito(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
        // Throws EloValidationException with the id when no entity matches.
        Entidade entidade = entidadeRepository.findById(idEntidade)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
        // Passes the caller's idEntidade, not entidade.getId(), first, followed by the converted
        // identification value and the dates.
        return lancamentoCreditoRepository.findLancamentos(idEntidade, Long.valueOf(entidade.getIdentificacaoTce()), dataInicial, dataFinal);
    }

    @Transactional
    public void atualizaValorFinal(LocalDate dataInicial, LocalDate dataFinal) {
        lancamentoCreditoRepository.atualizaValorFinal(dataInicial, dataFinal);
    }

    /**
     * Same transactional handling as the period-based update, but scoped by a single control id.
     */
    @Transactional
    public void atualizaValorFinalByIdControle(Long idControle) {
        lancamentoCreditoRepository.atualizaValorFinalByIdControle(idControle);
    }

}
