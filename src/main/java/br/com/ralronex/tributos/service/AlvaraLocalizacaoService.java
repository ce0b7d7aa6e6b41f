/*
 * Prepares and saves localization permits (alvarás) tied to a mobiliário cadastro.
 * getInitialValues fills a DTO with the requester and the cadastro's opening-process data. save
 * reloads the cadastro and refuses it when its current situation is outdated. It then builds and
 * validates a document through GeraDocumentoService, persists it, and may copy the permit number,
 * year and dates back to the cadastro. The class-level @Transactional runs the document save and
 * the cadastro update of save in one transaction, so a runtime exception during the update also
 * rolls back the document.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.AlvaraLocalizacaoDTO;
import br.com.ralronex.tributos.dto.AtendimentoPessoaDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.GeracaoDocumentoDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoDTO;

import java.util.Optional;

import javax.validation.Valid;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static java.lang.String.format;
import static java.util.Objects.nonNull;

/**
 * Service {@link AlvaraLocalizacaoService}.
 * Definir contrato para emissao de alvara de localizacao.
 *
 */
@Service
@Transactional
public class AlvaraLocalizacaoService {
    private final DocumentoService documentoService;
    private final ParametroGeralService parametroGeralService;
    private final CadastroMobiliarioService cadastroMobiliarioService;
    private final GeraDocumentoService geraDocumentoService;
    private final PessoaService pessoaService;

    /**
     * Construtor Padrao. {@link AlvaraLocalizacaoService}
     */
    public AlvaraLocalizacaoService(final DocumentoService documentoService,
                                   final ParametroGeralService parametroGeralService,
                                   final CadastroMobiliarioService cadastroMobiliarioService,
                                   final GeraDocumentoService geraDocumentoService,
                                   final PessoaService pessoaService) {
        this.documentoService = documentoService;
        this.parametroGeralService = parametroGeralService;
        this.cadastroMobiliarioService = cadastroMobiliarioService;
        this.geraDocumentoService = geraDocumentoService;
        this.pessoaService = pessoaService;
    }

    /**
     * Utilizado para buscar os valores iniciais do alvara de localizacao.
     *
     * @param atendimento atentimento.
     * @return {@link AlvaraLocalizacaoDTO}
     */
    public AlvaraLocalizacaoDTO getInitialValues(@Valid final AtendimentoDTO atendimento) {
        final var valoresIniciais = new AlvaraLocalizacaoDTO();
        // The requester is the contribuinte's person when a contribuinte with a code is present,
        // otherwise the cadastro geral's person. orElse evaluates its argument eagerly, so
        // getCadastroGeral() must be non-null even when a contribuinte exists.
        var codigoRequerente = Optional.ofNullable(atendimento.getContribuinte())
                .map(AtendimentoPessoaDTO::getCodigoPessoa)
                .orElse(atendimento.getCadastroGeral().getCodigoPessoa());
        valoresIniciais.setPessoa(this.pessoaService.findOne(codigoRequerente));
        var cadastroMobiliario = this.cadastroMobiliarioService.findOne(atendimento.getCadastroGeral().getIdCadastro());
        // findOne may return null; the process year and id are then left unset and the DTO is
        // still returned.
        if (nonNull(cadastroMobiliario)) {
            valoresIniciais.setExercicioProcesso(cadastroMobiliario.getExercicioProcessoAbertura());
            valoresIniciais.setIdProcesso(cadastroMobiliario.getIdProcessoAbertura());
        }
        return valoresIniciais;
    }

    /**
     * Permitir salvar um alvara de localizacao
     *
     * @param alvaraLocalizacaoDTO {@link AlvaraLocalizacaoDTO}.
     * @return {@link DocumentoDTO} documento gerado.
     */
    public DocumentoDTO save(@Valid final AlvaraLocalizacaoDTO alvaraLocalizacaoDTO) {
        final CadastroMobiliario cadastroMobiliario = this.cadastroMobiliarioService.findById(alvaraLocalizacaoDTO.getIdCadastro())
                .orElseThrow(() -> new EloValidationException(format("Não foi encontrado cadastro mobiliário com id %d.", alvaraLocalizacaoDTO.getIdCadastro())));
        final var situacaoMobiliario = cadastroMobiliario.getSituacaoAtual();
        // A cadastro whose current situation type is marked outdated cannot receive a permit. The
        // check runs before any document is generated or saved.
        if (situacaoMobiliario.getTipoSituacaoMobiliario().isDesatualizado()) {
            throw new EloValidationException(format("Cadastro %s: %d está com situação \"%s\"!", cadastroMobiliario.getTipoCadastro().getDescricao(),
                    cadastroMobiliario.getCadastroGeral(), situacaoMobiliario.getDescricao()));
        }

        var documento = this.geraDocumentoService.getDocumentoAndValida(GeracaoDocumentoDTO.from(alvaraLocalizacaoDTO, cadastroMobiliario));
        documento.setSituacaoCadastral(cadastroMobiliario.getSituacaoAtual().getDescricao());
        documento.setSubTipo(alvaraLocalizacaoDTO.getTipoAlvara().getValue());

        // The instance returned by save, not the one built above, supplies the number, year and
        // dates copied to the cadastro.
        var saved = this.documentoService.save(documento, null);
        atualizaCadastroMobiliario(cadastroMobiliario, saved);
        return DocumentoDTO.from(documento);
    }

    /**
     * Two general parameters gate the write-back. ATUALIZA_ALVARA_MOBILIARIO enables copying the
     * number and year and saving the cadastro. ATUALIZA_ALVARA_DATA is read only when the first is
     * true and adds the issue and validity dates. For example, first true and second false updates
     * the number and year but leaves the permit dates as they were; first false leaves the
     * cadastro untouched.
     */
    private void atualizaCadastroMobiliario(final CadastroMobiliario cadastroMobiliario, final Documento documento) {
        if (this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.ATUALIZA_ALVARA_MOBILIARIO)) {
            cadastroMobiliario.setNumeroAlvara(documento.getDocumento());
            cadastroMobiliario.setExercicioAlvara(documento.getExercicio());

            if (this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.ATUALIZA_ALVARA_DATA)) {
                cadastroMobiliario.setDataAlvara(documento.getDataEmissao());
                cadastroMobiliario.setDataValidadeAlvara(documento.getDataValidade());
            }

            this.cadastroMobiliarioService.save(cadastroMobiliario, null);
        }
    }
}
