/*
 * Prepares the starting form values for a generic document from an atendimento, and turns a filled
 * form into a saved Documento. getInitialValues reads the attendance and loads the requester
 * Pessoa. gerar loads the cadastro by id and hands it, with the form and the type, to
 * GeraDocumentoService for building and validation. It then persists the result and returns it as
 * a DTO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.AtendimentoPessoaDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.GeracaoDocumentoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoDTO;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static java.lang.String.format;

/**
 * Issued documents, and the issue of the alvarás that need nothing beyond the generic data
 * (sanitary and taxi licences).
 */
@Service
@RequiredArgsConstructor
public class DocumentoService extends CrudService<Documento, Long> {

    private final PessoaService pessoaService;
    private final GeraDocumentoService geraDocumentoService;
    private final CadastroGeralRepository cadastroGeralRepository;

    /**
     * The cadastro attended, and as requester the taxpayer attended or else the cadastro's person.
     * The type does not change the initial values.
     */
    @Transactional(readOnly = true)
    public DocumentoGenericoDTO getInitialValues(final AtendimentoDTO atendimento, final TipoDocumentoEnum tipoDocumento) {
        final var valoresIniciais = new DocumentoGenericoDTO();
        // The attended taxpayer is used when present, and only otherwise the cadastro's person
        // code. atendimento.getCadastroGeral() is read unconditionally below, so it must always be
        // set.
        final var codigoRequerente = Optional.ofNullable(atendimento.getContribuinte())
                .map(AtendimentoPessoaDTO::getCodigoPessoa)
                .orElseGet(() -> atendimento.getCadastroGeral().getCodigoPessoa());
        valoresIniciais.setIdCadastro(atendimento.getCadastroGeral().getIdCadastro());
        // The requester is loaded by code through PessoaService, inside this read-only
        // transaction.
        valoresIniciais.setPessoa(this.pessoaService.findOne(codigoRequerente));
        return valoresIniciais;
    }

    /**
     * Builds, checks and saves the document of the given type for the informed cadastro.
     */
    @Transactional
    public DocumentoDTO gerar(final DocumentoGenericoDTO documentoGenericoDTO, final TipoDocumentoEnum tipoDocumento) {
        // An unknown cadastro id stops generation with a validation error before any document is
        // built.
        final var cadastroGeral = this.cadastroGeralRepository.findById(documentoGenericoDTO.getIdCadastro())
                .orElseThrow(() -> new EloValidationException(format("Não foi encontrado cadastro com id %d.", documentoGenericoDTO.getIdCadastro())));
        // Building and checks happen in GeraDocumentoService; if it throws, nothing is saved.
        final var documento = this.geraDocumentoService.getDocumentoAndValida(
                GeracaoDocumentoDTO.from(documentoGenericoDTO, cadastroGeral, tipoDocumento));
        // The value returned by save is what gets mapped into the DTO.
        return DocumentoDTO.from(save(documento, null));
    }
}
