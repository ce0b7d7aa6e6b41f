/*
 * Spring service for deductions from debt-register credit. findDeducaoDividaAtiva loads the
 * Entidade and passes DeducaoCreditoDividaAtivaRepository both its getIdentificacaoTce value,
 * converted to Long, and its id. atualizaValorFinal and verificarErrors forward an entity id and a
 * period unchanged, so a caller can run them without any lookup.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.DeducaoDividaAtivaDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoDividaAtivaRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DeducaoCreditoDividaAtivaService {

    private final DeducaoCreditoDividaAtivaRepository deducaoCreditoDividaAtivaRepository;
    private final EntidadeRepository entidadeRepository;

    public List<DeducaoDividaAtivaDTO> findDeducaoDividaAtiva(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal){
        // Fails fast with EloValidationException when the id matches no entity.
        Entidade entidade = entidadeRepository.findById(idEntidade)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
        // entidade.getId() is the id of the entity just loaded, and the order is identification
        // value, id, start date, end date.
        return deducaoCreditoDividaAtivaRepository.findLancamentos(Long.valueOf(entidade.getIdentificacaoTce()), entidade.getId(), dataInicial, dataFinal);
    }

    /**
     * The entity argument is passed through unchecked, unlike in the lookup method above.
     */
    public void atualizaValorFinal(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        deducaoCreditoDividaAtivaRepository.atualizaValorFinal(entidade, dataInicial, dataFinal);
    }

    public void verificarErrors(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        deducaoCreditoDividaAtivaRepository.verificarErrors(entidade, dataInicial, dataFinal);
    }

}
