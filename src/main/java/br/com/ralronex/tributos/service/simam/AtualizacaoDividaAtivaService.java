/*
 * Spring service for monetary updates of debt-register credit (dívida ativa).
 * findAtualizacaoDividaAtiva resolves the Entidade only to read its getIdentificacaoTce value,
 * which it hands to AtualizacaoMonetariaCreditoDARepository with the period. The two maintenance
 * methods take no entity at all, so any entity filtering they do is left to the repository.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.AtualizacaoDividaAtivaDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoDARepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AtualizacaoDividaAtivaService {

    private final AtualizacaoMonetariaCreditoDARepository atualizacaoMonetariaCreditoDARepository;
    private final EntidadeRepository entidadeRepository;

    public List<AtualizacaoDividaAtivaDTO> findAtualizacaoDividaAtiva(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal){
        // A missing entity throws EloValidationException naming the id, and no query is run.
        Entidade entidade = entidadeRepository.findById(idEntidade)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
        // Unlike its sibling services, this query gets no entity id, only the converted
        // identification value and the dates.
        return atualizacaoMonetariaCreditoDARepository.findLancamentos(Long.valueOf(entidade.getIdentificacaoTce()), dataInicial, dataFinal);
    }

    /**
     * Only the period is passed on, so this call is not limited to one entity by anything in this
     * class.
     */
    public void atualizaValorFinal(LocalDate dataInicial, LocalDate dataFinal) {
        atualizacaoMonetariaCreditoDARepository.atualizaValorFinal(dataInicial, dataFinal);
    }

    public void verificarErrors(LocalDate dataInicial, LocalDate dataFinal) {
        atualizacaoMonetariaCreditoDARepository.verificarErrors(dataInicial, dataFinal);
    }

}
