/*
 * Reads correspondence addresses as DTOs through the repository. The lookup by id and address type
 * goes straight to the repository. The lookup by pessoa first confirms through PessoaService that
 * the pessoa exists and fails with a validation exception naming the id when it does not.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoEnderecoCorrespondencia;
import br.com.ralronex.tributos.dto.EnderecoCorrespondenciaDTO;
import br.com.ralronex.tributos.repository.EnderecoCorrespondenciaRepository;

import org.springframework.stereotype.Service;

@Service
public class EnderecoCorrespondenciaService {

    private final EnderecoCorrespondenciaRepository enderecoCorrespondenciaRepository;
    private final PessoaService pessoaService;

    public EnderecoCorrespondenciaService(EnderecoCorrespondenciaRepository enderecoCorrespondenciaRepository,
                                          PessoaService pessoaService) {
        this.enderecoCorrespondenciaRepository = enderecoCorrespondenciaRepository;
        this.pessoaService = pessoaService;
    }

    public EnderecoCorrespondenciaDTO findEnderecoCorrespondenciaByIdAndTipo(Long id, TipoEnderecoCorrespondencia tipoEndereco) {
        return enderecoCorrespondenciaRepository.findEnderecoCorrespondenciaByIdAndTipo(id, tipoEndereco);
    }

    public EnderecoCorrespondenciaDTO findEnderecoCorrespondenciaPessoa(Long idPessoa){
        // Checking the pessoa first turns an unknown id into an EloValidationException with a
        // readable message, and the query then runs with the id of the pessoa that was found.
        Pessoa pessoa = pessoaService.findById(idPessoa)
            .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrada pessoa com ID %d.", idPessoa)));
        return enderecoCorrespondenciaRepository.findEnderecoCorrespondenciaPessoa(pessoa.getId());
    }

}
