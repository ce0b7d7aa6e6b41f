/*
 * Declares the person operations: lookups by id, returning null or an Optional, and by CPF/CNPJ,
 * creation from a web-service request, and updates of a person's RG and address from a PessoaDTO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.PessoaDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.util.Optional;

/**
 * Persons. They are created and their addresses changed on the AISE web service; reads are local.
 */
public interface PessoaService {

    /**
     * @return the person with the given id, or null when there is none
     */
    Pessoa findOne(Long id);

    /**
     * This is an id lookup that returns an Optional instead of null.
     */
    Optional<Pessoa> findById(Long id);

    /**
     * @return the first active person with the given CPF/CNPJ, or null
     */
    Pessoa findByCnpjCpf(String cnpjCpf);

    Pessoa incluirPessoa(IncluirPessoaRequestDTO incluirPessoaRequestDTO);

    void alterarRgPessoa(Pessoa pessoa, PessoaDTO pessoaDTO);

    void alterarEnderecoPessoa(PessoaDTO pessoaDTO);
}
