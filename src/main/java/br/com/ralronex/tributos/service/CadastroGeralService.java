package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CadastroGeralService extends CrudService<CadastroGeral, Long> {

    private final CadastroGeralRepository cadastroGeralRepository;

    /**
     * A cadastro by kind and number; one logically deleted is not found.
     */
    public Optional<CadastroGeral> findByTipoCadastroAndCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral) {
        return cadastroGeralRepository.findByTipoCadastroAndCadastroGeralAndExclusaoLogica(tipoCadastro, cadastroGeral, Boolean.FALSE);
    }
}
