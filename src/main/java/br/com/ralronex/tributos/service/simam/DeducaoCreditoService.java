/*
 * Spring service for credit deductions. findDeducaoCredito loads the Entidade by id and queries
 * DeducaoCreditoRepository with its converted getIdentificacaoTce value and its id. The other two
 * methods forward an entity id and a date range directly, without checking that the entity exists.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DeducaoCreditoService {

    private final DeducaoCreditoRepository deducaoCreditoRepository;
    private final EntidadeRepository entidadeRepository;

    public List<DeducaoCreditoDTO> findDeducaoCredito(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal){
        // An unknown id throws EloValidationException with the id in the message.
        Entidade entidade = entidadeRepository.findById(idEntidade)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
        // Parameter order: identification value first, loaded entity id second, then the period
        // bounds.
        return deducaoCreditoRepository.findLancamentos(Long.valueOf(entidade.getIdentificacaoTce()), entidade.getId(), dataInicial, dataFinal);
    }

    /**
     * Pass-through call; no existence check or other validation happens in this class.
     */
    public void atualizaValorFinal(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        deducaoCreditoRepository.atualizaValorFinal(entidade, dataInicial, dataFinal);
    }

    public void verificarErrors(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        deducaoCreditoRepository.verificarErrors(entidade, dataInicial, dataFinal);
    }

}
