/*
 * Creates and updates person records in the AISE web service and reads them back from the local
 * repository. Lookups by CNPJ/CPF only consider records with inativo false. Both remote operations
 * follow the same order: log in through AiseLoginServiceRest to get a fresh token, send it as a
 * Bearer header, upper-case the request DTO, then POST JSON to a path appended to the configured
 * AISE base URL. Only the RG change is written locally; the address change is sent to the remote
 * service alone.
 */
package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.PessoaDTO;
import br.com.ralronex.tributos.repository.PessoaRepository;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.exception.PessoaNotFoundException;
import br.com.ralronex.tributos.service.ws.rest.AiseLoginServiceRest;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.AlterarEnderecoPessoaRequestDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaResponseDTO;

import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class PessoaServiceImpl extends CrudService<Pessoa, Long> implements PessoaService {

    private final PessoaRepository pessoaRepository;
    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final RestTemplate restTemplate;
    private final TributosProperties tributosProperties;

    public PessoaServiceImpl(PessoaRepository pessoaRepository,
                             AiseLoginServiceRest aiseLoginServiceRest,
                             RestTemplate restTemplate, TributosProperties tributosProperties) {
        this.pessoaRepository = pessoaRepository;
        this.aiseLoginServiceRest = aiseLoginServiceRest;
        this.restTemplate = restTemplate;
        this.tributosProperties = tributosProperties;
    }

    @Override
    public Pessoa findByCnpjCpf(final String cnpjCpf) {
        // Takes the first active record for the document and returns null when there is none, so
        // callers must check for null. If the repository returns several active rows, all but the
        // first are ignored.
        return pessoaRepository.findByCnpjCpfAndInativo(cnpjCpf, false).stream()
                .findFirst()
                .orElse(null);
    }

    @Override
    public Pessoa incluirPessoa(IncluirPessoaRequestDTO incluirPessoaRequestDTO) {
        // A new login is made on every call, and its id token goes into the Authorization header.
        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + loginResposta.getIdToken());
        // Upper-casing is applied to the caller's own DTO object before it is serialized.
        incluirPessoaRequestDTO.convertToUpperCase();

        HttpEntity<IncluirPessoaRequestDTO> entity = new HttpEntity<>(incluirPessoaRequestDTO, headers);
        ResponseEntity<IncluirPessoaResponseDTO> response = restTemplate.exchange(
                urlIncluirPessoa(), HttpMethod.POST, entity, IncluirPessoaResponseDTO.class);

        // The remote response only carries the new person's key; the entity itself is reloaded
        // from the local repository by that key.
        return pessoaRepository.findOne(response.getBody().getPessoa());
    }

    @Override
    public void alterarRgPessoa(final Pessoa pessoa, final PessoaDTO pessoaDTO) {
        // Updates only when the DTO's RG is non-null, non-empty and differs from the stored one.
        // For example, stored "123" and DTO "123" means no change and no save. An empty DTO RG
        // never clears the stored value.
        if (Objects.nonNull(pessoaDTO.getRg()) &&
                !pessoaDTO.getRg().isEmpty() &&
                !pessoaDTO.getRg().equals(pessoa.getRg())) {
            pessoa.setRg(pessoaDTO.getRg());
            // Issuer, issuing state and issue date are copied as they are, even when null, once
            // the RG itself has changed.
            pessoa.setOrgaoEmissor(pessoaDTO.getRgOrgaoEmissor());
            pessoa.setEstadoEmissor(pessoaDTO.getRgUf());
            pessoa.setDataEmissao(pessoaDTO.getRgDataEmissao());
            pessoaRepository.save(pessoa);
        }
    }

    @Override
    public void alterarEnderecoPessoa(final PessoaDTO pessoaDTO) {
        // The person must already exist among active records; otherwise PessoaNotFoundException
        // carries the searched document.
        Pessoa pessoa = findByCnpjCpf(pessoaDTO.getCnpjCpf());
        if (Objects.isNull(pessoa)) {
            throw new PessoaNotFoundException(pessoaDTO.getCnpjCpf());
        }

        AlterarEnderecoPessoaRequestDTO alterarEnderecoPessoaRequestDTO = AlterarEnderecoPessoaRequestDTO.from(pessoa.getId(), pessoaDTO);
        // activeFormOrigem is set after from(), so this value is what gets sent, whatever from()
        // put in that field.
        alterarEnderecoPessoaRequestDTO.setActiveFormOrigem(pessoaDTO.getActiveFormOrigem());

        LoginRespostaRest loginResposta = aiseLoginServiceRest.login();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + loginResposta.getIdToken());
        alterarEnderecoPessoaRequestDTO.convertToUpperCase();
        HttpEntity<AlterarEnderecoPessoaRequestDTO> entity = new HttpEntity<>(alterarEnderecoPessoaRequestDTO, headers);
        // The response is typed Void, so any body the service returns is discarded.
        restTemplate.exchange(
                urlAlterarEnderecoPessoa(),
                HttpMethod.POST,
                entity,
                Void.class
        );
    }

    private String urlIncluirPessoa() {
        // The path is concatenated directly, so a base URL ending in "/" yields a double slash.
        return tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tpessoa/gerar";
    }

    private String urlAlterarEnderecoPessoa() {
        return tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/tpessoa/alterarendereco";
    }

}
