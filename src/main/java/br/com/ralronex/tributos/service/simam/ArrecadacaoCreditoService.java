/*
 * Spring service for credit collection (arrecadação de crédito) records. findArrecadacaoCredito
 * looks up the Entidade first, so it can pass both the entity's getIdentificacaoTce value and its
 * id to ArrecadacaoCreditoRepository. atualizaValorFinal and verificarErrors pass their arguments
 * straight to the repository of the same name, with no entity lookup.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.simam.ArrecadacaoCreditoRepository;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ArrecadacaoCreditoService {

   private final ArrecadacaoCreditoRepository arrecadacaoCreditoRepository;
   private final EntidadeRepository entidadeRepository;

   public List<ArrecadacaoCreditoDTO> findArrecadacaoCredito(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal){
       // An unknown id stops here with EloValidationException, whose message carries the id,
       // before any query runs.
       Entidade entidade = entidadeRepository.findById(idEntidade)
               .orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", idEntidade)));
       // Arguments go in the order the repository expects: identification value converted with
       // Long.valueOf, then the id, then the period.
       return arrecadacaoCreditoRepository.findArrecadacoes(Long.valueOf(entidade.getIdentificacaoTce()), idEntidade, dataInicial, dataFinal);
    }

    /**
     * No existence check is made here, so an unknown entity id reaches the repository as given.
     */
    public void atualizaValorFinal(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        arrecadacaoCreditoRepository.atualizaValorFinal(entidade, dataInicial, dataFinal);
   }

   public void verificarErrors(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
       arrecadacaoCreditoRepository.verificarErrors(entidade, dataInicial, dataFinal);
   }

}
