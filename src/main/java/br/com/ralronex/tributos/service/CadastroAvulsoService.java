/*
 * Manages CadastroGeral records of type AVULSO: it creates one for a newly included person,
 * creates and updates records from a DTO, loads them, checks existence by CNPJ/CPF and deletes
 * them. Writes from a DTO follow one path. beforeSave validates required fields, converts the DTO
 * and adds a principal owner with a 100 percent share. For updates, merge then copies the result
 * onto the stored record. The private save validates the dynamic-field answers before persisting,
 * and loadDTO rebuilds the DTO with the grouped answers. Every lookup by id throws
 * EloValidationException when no row exists.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.dto.CadastroAvulsoDTO;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.service.camposdinamicos.RespostaService;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaAndCadastroAvulsoResponseDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class CadastroAvulsoService {

    /**
     * Id given to the Vinculo built in gerarParaPessoa; beforeSave instead obtains the principal
     * vinculo through VinculoService by TipoVinculo.PRINCIPAL.
     */
    public static final long VINCULO_PRINCIPAL = 1L;

    private final CadastroGeralRepository cadastroGeralRepository;
    private final PessoaService pessoaService;
    private final VinculoService vinculoService;
    private final ParametroGeralService parametroGeralService;
    private final RespostaService respostaService;

    public CadastroAvulsoService(CadastroGeralRepository cadastroGeralRepository,
                                 PessoaService pessoaService,
                                 VinculoService vinculoService,
                                 ParametroGeralService parametroGeralService,
                                 RespostaService respostaService) {
        this.cadastroGeralRepository = cadastroGeralRepository;
        this.pessoaService = pessoaService;
        this.vinculoService = vinculoService;
        this.parametroGeralService = parametroGeralService;
        this.respostaService = respostaService;
    }

    /**
     * Builds an unsaved AVULSO record for the person and copies bairro, logradouro, complemento,
     * cidade, numero and cep from the principal address. With no principal address those fields
     * stay unset, and the record is still returned.
     */
    private static CadastroGeral from(Pessoa pessoa) {
        final var cadastroGeral = new CadastroGeral();
        cadastroGeral.setTipoCadastro(TipoCadastro.AVULSO);
        cadastroGeral.setPessoa(pessoa);
        final var enderecoPrincipal = pessoa.getEnderecoPrincipal();
        if (Objects.nonNull(enderecoPrincipal)) {
            cadastroGeral.setBairro(enderecoPrincipal.getBairro());
            cadastroGeral.setLogradouro(enderecoPrincipal.getLogradouro());
            cadastroGeral.setComplemento(enderecoPrincipal.getComplemento());
            cadastroGeral.setCidade(enderecoPrincipal.getCidade());
            cadastroGeral.setNumero(enderecoPrincipal.getNumero());
            cadastroGeral.setCep(enderecoPrincipal.getCep());
        }
        return cadastroGeral;
    }

    /**
     * Includes the person through PessoaService, then reuses that person's existing active AVULSO
     * record or generates one. Repeating the call for a person who already has one returns that
     * record instead of adding a second.
     */
    public IncluirPessoaAndCadastroAvulsoResponseDTO incluirCadastroAvulsoEPessoa(IncluirPessoaRequestDTO incluirPessoaRequestDTO) {
        final var pessoa = pessoaService.incluirPessoa(incluirPessoaRequestDTO);
        // Candidates arrive ordered by cadastroGeral ascending, so with several active records the
        // lowest-numbered one wins. Logically excluded records are filtered out, so a person with
        // only excluded ones gets a newly generated record.
        final var cadastroAvulso = findByPessoaId(pessoa.getId())
                .stream()
                .findFirst()
                .orElseGet(() -> gerarParaPessoa(pessoa));
        return IncluirPessoaAndCadastroAvulsoResponseDTO.of(cadastroAvulso);
    }

    /**
     * Persists a new AVULSO record whose single owner is the person, marked principal with a 100
     * percent share.
     */
    private CadastroGeral gerarParaPessoa(Pessoa pessoa) {
        final var vinculoPrincipal = new Vinculo();
        // Only the id is set; the Vinculo is referenced by that id without being loaded.
        vinculoPrincipal.setId(VINCULO_PRINCIPAL);
        final var cadastroAvulso = CadastroAvulsoService.from(pessoa);
        final var proprietario = new Proprietario();
        proprietario.setPessoa(pessoa);
        proprietario.setPrincipal(Boolean.TRUE);
        proprietario.setPercentual(new BigDecimal("100"));
        proprietario.setVinculo(vinculoPrincipal);
        cadastroAvulso.getProprietarios().add(proprietario);
        return cadastroGeralRepository.save(cadastroAvulso);
    }

    /**
     * The derived query filters by person id, type AVULSO and exclusaoLogica false, and orders by
     * cadastroGeral ascending.
     */
    private List<CadastroGeral> findByPessoaId(Long pessoa) {
        return cadastroGeralRepository
                .findByPessoaIdAndTipoCadastroAndExclusaoLogicaFalseOrderByCadastroGeralAsc(
                        pessoa, TipoCadastro.AVULSO);
    }

    public CadastroAvulsoDTO findCadastroAvulso(Long idCadastroAvulso) {
        return loadDTO(buscaCadastroAvulso(idCadastroAvulso));
    }

    /**
     * Loads by id without checking type or logical exclusion; for updates, merge performs those
     * checks afterwards.
     */
    private CadastroGeral buscaCadastroAvulso(Long idCadastroAvulso) {
        return cadastroGeralRepository.findById(idCadastroAvulso).orElseThrow(
                () -> new EloValidationException("Cadastro avulso não encontrado."));
    }


    /**
     * True only when a record of type AVULSO that is not logically excluded exists whose person
     * has exactly the given CNPJ/CPF string.
     */
    public Boolean existsByCnpjCpf(String cnpjCpf) {
        return cadastroGeralRepository.existsByTipoCadastroAndPessoaCnpjCpfAndExclusaoLogicaFalse(TipoCadastro.AVULSO, cnpjCpf);
    }

    /**
     * Validation runs before conversion, so an invalid DTO never reaches toEntity. The returned
     * entity is not persisted here; callers pass it on to merge or save.
     */
    public CadastroGeral beforeSave(CadastroAvulsoDTO cadastroAvulsoDTO) {
        beforeToEntityValidation(cadastroAvulsoDTO);
        final var cadastroAvulso = cadastroAvulsoDTO.toEntity();
        final var proprietarioPrincipal = new Proprietario();
        proprietarioPrincipal.setPessoa(cadastroAvulsoDTO.getProprietarioPrincipal());
        proprietarioPrincipal.setPrincipal(Boolean.TRUE);
        proprietarioPrincipal.setVinculo(vinculoService.findVinculoByTipoVinculo(TipoVinculo.PRINCIPAL));
        proprietarioPrincipal.setPercentual(BigDecimal.valueOf(100));
        cadastroAvulso.getProprietarios().add(proprietarioPrincipal);
        return cadastroAvulso;
    }

    /**
     * Optional.of makes a null DTO fail at once with NullPointerException. If any step returned
     * null, map would yield an empty Optional and get would throw NoSuchElementException.
     */
    public CadastroAvulsoDTO save(CadastroAvulsoDTO cadastroAvulsoDTO) {
        return Optional.of(cadastroAvulsoDTO)
                .map(this::beforeSave)
                .map(this::save)
                .map(this::loadDTO)
                .get();
    }

    /**
     * Same pipeline as save, but merge copies the converted DTO onto the stored record, so the
     * persisted entity is what gets written, not the newly built one.
     */
    public CadastroAvulsoDTO update(Long id, CadastroAvulsoDTO cadastroAvulsoDTO) {
        return Optional.of(cadastroAvulsoDTO)
                .map(this::beforeSave)
                .map(cadastroAvulsoToSave -> merge(id, cadastroAvulsoToSave))
                .map(this::save)
                .map(this::loadDTO)
                .get();
    }

    private CadastroGeral save(CadastroGeral cadastroAvulso) {
        // Answers are validated before the repository save, so a failing validation writes nothing
        // in this call.
        respostaService.validaRespostas(cadastroAvulso.getRespostasAvulso(), FuncionalidadeCampo.AVULSO);
        return cadastroGeralRepository.save(cadastroAvulso);
    }

    public CadastroAvulsoDTO loadDTO(CadastroGeral cadastroAvulso) {
        final var retorno = CadastroAvulsoDTO.from(cadastroAvulso);
        // Answers are fetched with the id copied into the DTO, so they come back grouped for that
        // persisted record.
        retorno.setRespostasAvulso(respostaService.getRespostasAgrupadas(FuncionalidadeCampo.AVULSO, retorno.getId()));
        return retorno;
    }

    /**
     * Copies address, person, user and the change date onto the stored record, and merges owners,
     * observations and answers through the entity's own methods. Fields not listed, such as the
     * code, keep their stored values.
     */
    public CadastroGeral merge(Long id, CadastroGeral cadastroAvulsoToMerge) {
        final var cadastroAvulsoFound = buscaCadastroAvulso(id);

        // Checks run in this order: inactive record, then id mismatch, then wrong type; the first
        // failing one throws.
        if (cadastroAvulsoFound.getExclusaoLogica()) {
            throw new EloValidationException("Cadastro avulso está inativo.");
        }

        // The converted DTO must carry the same id as the argument. A DTO with a null id fails
        // here because equals(null) returns false.
        if (!cadastroAvulsoFound.getId().equals(cadastroAvulsoToMerge.getId())) {
            throw new EloValidationException("Para fazer o merge, os cadastros devem ter o mesmo id.");
        }

        if (!TipoCadastro.AVULSO.equals(cadastroAvulsoFound.getTipoCadastro())) {
            throw new EloValidationException("Cadastro avulso não encontrado.");
        }

        cadastroAvulsoFound.setLogradouro(cadastroAvulsoToMerge.getLogradouro());
        cadastroAvulsoFound.setPessoa(cadastroAvulsoToMerge.getPessoa());
        cadastroAvulsoFound.setNumero(cadastroAvulsoToMerge.getNumero());
        cadastroAvulsoFound.setComplemento(cadastroAvulsoToMerge.getComplemento());
        cadastroAvulsoFound.setBairro(cadastroAvulsoToMerge.getBairro());
        cadastroAvulsoFound.setCidade(cadastroAvulsoToMerge.getCidade());
        cadastroAvulsoFound.setCep(cadastroAvulsoToMerge.getCep());
        cadastroAvulsoFound.setUsuario(cadastroAvulsoToMerge.getUsuario());
        // The change date is the server's current date, never a value from the DTO.
        cadastroAvulsoFound.setDataAlteracao(LocalDate.now());
        cadastroAvulsoFound.mergeProprietarios(cadastroAvulsoToMerge.getProprietarios());
        cadastroAvulsoFound.addObservacoes(cadastroAvulsoToMerge.getObservacoes());
        cadastroAvulsoFound.mergeRespostaAvulso(cadastroAvulsoToMerge.getRespostasAvulso());

        return cadastroAvulsoFound;
    }

    /**
     * Throws on the first missing item, in order: code, principal contributor, its CPF/CNPJ, then
     * each responsible's person and vinculo.
     */
    private void beforeToEntityValidation(CadastroAvulsoDTO cadastroAvulsoDTO) {
        // The code is required only when CODIGO_AVULSO_SEQUENCIAL is false. For example, with the
        // parameter true and codigo null, the check passes.
        if (!codigoAvulsoSequencial() && Objects.isNull(cadastroAvulsoDTO.getCodigo())) {
            throw new EloValidationException("Código do cadastro é obrigatório.");
        }
        if (Objects.isNull(cadastroAvulsoDTO.getProprietarioPrincipal())) {
            throw new EloValidationException("Contribuinte é obrigatório.");
        }
        if (Objects.isNull(cadastroAvulsoDTO.getProprietarioPrincipal().getCnpjCpf())) {
            throw new EloValidationException("CPF/CNPJ é obrigatório.");
        }
        // An empty responsaveis list passes; otherwise the loop stops at the first responsible
        // lacking a person or a vinculo.
        cadastroAvulsoDTO.getResponsaveis().forEach(proprietario -> {
            if (Objects.isNull(proprietario.getPessoa())) {
                throw new EloValidationException("Responsável é obrigatório.");
            }
            if (Objects.isNull(proprietario.getVinculo())) {
                throw new EloValidationException("Vínculo é obrigatório.");
            }
        });
    }

    private boolean codigoAvulsoSequencial() {
        // Reads CODIGO_AVULSO_SEQUENCIAL as a boolean for the MODULO_TRIBUTARIO module value.
        return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CODIGO_AVULSO_SEQUENCIAL, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    public void delete(Long idCadastroAvulso) {
        // Removes the row through the repository instead of setting exclusaoLogica; an unknown id
        // throws before anything is deleted.
        cadastroGeralRepository.delete(buscaCadastroAvulso(idCadastroAvulso));
    }
}
