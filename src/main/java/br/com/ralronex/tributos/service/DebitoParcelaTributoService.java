/*
 * Persists the per-tributo rows of debt parcelas, offering a batch save and a lookup of one
 * tributo's rows across a whole debit. Both operations delegate to the repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.repository.DebitoParcelaTributoRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class DebitoParcelaTributoService extends CrudService<DebitoParcelaTributo, Long> {

    private final DebitoParcelaTributoRepository debitoParcelaTributoRepository;

    @Transactional
    public List<DebitoParcelaTributo> saveAll(List<DebitoParcelaTributo> debitoParcelaTributos) {
        // The whole list is saved in one transaction, so a failure on any row rolls back all of
        // them. The returned list holds the instances the repository saved.
        return debitoParcelaTributoRepository.saveAll(debitoParcelaTributos);
    }

    /**
     * The rows of a tributo in every parcela of a debit.
     */
    public List<DebitoParcelaTributo> findByDebitoParcelaDebitoIdAndTributo(Long idDebito, String tributo) {
        // Both arguments pass unchanged to the repository's findByIdDebitoAndTributo.
        return debitoParcelaTributoRepository.findByIdDebitoAndTributo(idDebito, tributo);
    }
}
