/*
 * Spring service for recording credit in the debt register (inscrição em dívida ativa), built on
 * CrudService for InscricaoCreditoDividaAtiva entities. Its own method resolves the Entidade and
 * queries InscricaoCreditoDividaAtivaRepository for the period, with the arguments in an order
 * different from the sibling services.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.simam.InscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.InscricaoDividaAtivaDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.InscricaoCreditoDividaAtivaRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class InscricaoDividaAtivaService extends CrudService<InscricaoCreditoDividaAtiva, Long> {
    private final EntidadeRepository entidadeRepository;
    private final InscricaoCreditoDividaAtivaRepository inscricaoCreditoDividaAtivaRepository;

    /**
     * The constructor sets only this class's two repositories; the implicit super() call means
     * CrudService must offer an accessible no-argument constructor.
     */
    public InscricaoDividaAtivaService(EntidadeRepository entidadeRepository,
                                       InscricaoCreditoDividaAtivaRepository inscricaoCreditoDividaAtivaRepository) {
        this.entidadeRepository = entidadeRepository;
        this.inscricaoCreditoDividaAtivaRepository = inscricaoCreditoDividaAtivaRepository;
    }

    public List<InscricaoDividaAtivaDTO> findInscricaoDividaAtiva(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal){
        // A missing entity throws EloValidationException before the repository is reached.
        Entidade entidade = entidadeRepository.findById(idEntidade)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
        // Here the entity id comes first and the converted getIdentificacaoTce value second, the
        // reverse of the deduction services, so follow the repository's own parameter list when
        // editing.
        return inscricaoCreditoDividaAtivaRepository.findLancamentos(entidade.getId(), Long.valueOf(entidade.getIdentificacaoTce()), dataInicial, dataFinal);
    }
}
