/*
 * Validates a request to issue a document and builds the unsaved Documento from it, stamped with
 * the context's current date, main entidade and exercise. The checks run from the request itself
 * out to the database: excluded cadastro, unknown pessoa, validity before issue, then the locked
 * document type and the entidade's taxation parameters, each failure raising
 * EloValidationException with its message. The next number is read only after the type row is
 * locked, and the requerente fields come from the pessoa found rather than from the request.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.dto.GeracaoDocumentoDTO;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.repository.DocumentoTipoRepository;
import br.com.ralronex.tributos.repository.EntidadeTributacaoRepository;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static java.lang.String.format;

/**
 * Builds the documents to issue, numbered and checked, for the main entidade in the current
 * exercise.
 */
@Service
@RequiredArgsConstructor
public class GeraDocumentoService {

    private final ContextService contextService;
    private final PessoaService pessoaService;
    private final DocumentoRepository documentoRepository;
    private final DocumentoTipoRepository documentoTipoRepository;
    private final EntidadeTributacaoRepository entidadeTributacaoRepository;

    /**
     * Returns the unsaved document, with the next number of its type. The type's row stays locked
     * until the caller's transaction ends, so the caller must save it in the same transaction.
     */
    @Transactional
    public Documento getDocumentoAndValida(final GeracaoDocumentoDTO geracaoDocumentoDTO) {
        final var cadastroGeral = geracaoDocumentoDTO.getCadastroGeral();
        // Boolean.TRUE.equals treats a null exclusion flag as not excluded, so only an explicit
        // true rejects the cadastro.
        if (Boolean.TRUE.equals(cadastroGeral.getExclusaoLogica())) {
            throw new EloValidationException(format("Cadastro %s: %d está excluído.",
                    cadastroGeral.getTipoCadastro().getDescricao(), cadastroGeral.getCadastroGeral()));
        }

        final var codigoPessoa = geracaoDocumentoDTO.getPessoa().getId();
        // Only the pessoa's id is taken from the request; the name, CPF/CNPJ and tipo copied onto
        // the document below come from this lookup.
        final var pessoa = this.pessoaService.findOne(codigoPessoa);
        if (Objects.isNull(pessoa)) {
            throw new EloValidationException(format("Não foi encontrada pessoa com código %d.", codigoPessoa));
        }

        final var dataEmissao = this.contextService.getDataAtual();
        final var dataValidade = geracaoDocumentoDTO.getDataValidade();
        // A missing validity date is accepted and stays null on the document; isBefore is strict,
        // so a validity equal to the issue date passes.
        if (Objects.nonNull(dataValidade) && dataValidade.isBefore(dataEmissao)) {
            throw new EloValidationException(format("A data de validade %s é anterior à data de emissão %s.", dataValidade, dataEmissao));
        }

        final var codigoTipoDocumento = geracaoDocumentoDTO.getTipoDocumento().getCodigo();
        // Every plain validation above runs before this lock, so a rejected request never holds
        // the type row.
        final var documentoTipo = this.documentoTipoRepository.findAndLockById(codigoTipoDocumento)
                .orElseThrow(() -> new EloValidationException(format("Tipo de documento %d não cadastrado.", codigoTipoDocumento)));

        final var entidade = this.contextService.getEntidadePrincipal();
        final var entidadeTributacao = this.entidadeTributacaoRepository.findById(entidade)
                .orElseThrow(() -> new EloValidationException(format("Entidade %d sem parâmetros de tributação.", entidade)));

        final var exercicio = this.contextService.getExercicioAtual();
        // Read only after the type row is locked, so a second request for the same type in another
        // transaction reaches this read after the first transaction ends.
        final var numero = this.documentoRepository.findProximoNumero(entidade, exercicio, codigoTipoDocumento);

        final var documento = Documento.to(entidade, cadastroGeral, dataEmissao, numero, exercicio, pessoa,
                entidadeTributacao, documentoTipo);
        documento.setCodigoCadastroGeral(cadastroGeral.getCadastroGeral());
        // The solicitation date is the same current date used as the issue date.
        documento.setDataSolicitacao(dataEmissao);
        documento.setDataValidade(dataValidade);
        documento.setRequerente(pessoa.getNome());
        documento.setCpfRequerente(pessoa.getCnpjCpf());
        documento.setTipoPessoaRequerente(pessoa.getTipoPessoa());
        documento.setExercicioProcesso(geracaoDocumentoDTO.getExercicioProcesso());
        documento.setIdProcesso(geracaoDocumentoDTO.getIdProcesso());
        documento.setObservacao(geracaoDocumentoDTO.getObservacao());
        return documento;
    }
}
