/*
 * Save rules and lookups for imobiliário cadastros. The save hook forces the kind, rejects a
 * number used by another row, swaps the given logradouro for the stored one, derives cidade and
 * contribuinte, and stamps the change. Numbers are checked or drawn from a database sequence
 * before saving. The other methods are one-call reads of the repository or of a general parameter.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.repository.LogradouroRepository;
import br.com.ralronex.tributos.repository.imobiliario.CadastroImobiliarioRepository;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.time.LocalDate;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

/**
 * Imobiliário cadastros. Their numbers (cadastroGeral) come from the sequence
 * S_CADASTROGERAL_IMOBILIARIO when not given, and are unique among the imobiliário cadastros.
 */
@Service
@RequiredArgsConstructor
public class CadastroImobiliarioService extends CrudService<CadastroImobiliario, Long> {

    private final CadastroImobiliarioRepository cadastroImobiliarioRepository;
    private final LogradouroRepository logradouroRepository;
    private final ParametroGeralService parametroGeralService;

    /**
     * Before every save: the number is not taken by another imobiliário cadastro, the address
     * logradouro belongs to the municipality, the cidade is the bairro's, the contribuinte is the
     * principal owner, and user and date of the change are stamped.
     */
    @Override
    protected void beforeSave(CadastroImobiliario entity, Authentication authentication) {
        // Set before the uniqueness lookup so the check always runs against imobiliário cadastros,
        // whatever kind the caller sent.
        entity.setTipoCadastro(TipoCadastro.IMOBILIARIO);
        CadastroImobiliario mesmoCodigo
                = cadastroImobiliarioRepository.findByTipoCadastroAndCadastroGeral(TipoCadastro.IMOBILIARIO, entity.getCadastroGeral());
        // A new cadastro has no id yet, so any row with its number rejects it; an update passes
        // only when the row found is itself.
        if (Objects.nonNull(mesmoCodigo) && !mesmoCodigo.getId().equals(entity.getId())) {
            throw new EloValidationException(
                    String.format("Já existe um Cadastro Imobiliário com o código %d.", entity.getCadastroGeral()));
        }
        if (Objects.nonNull(entity.getLogradouro())) {
            // Only the id is taken from the logradouro sent; it is replaced by the one found for
            // the entidade principal's cidade, or the save fails.
            Long codigoLogradouro = entity.getLogradouro().getId();
            entity.setLogradouro(logradouroRepository.findByLogradouroAndCidadeEntidadePrincipal(codigoLogradouro)
                    .orElseThrow(() -> new EloValidationException(
                            String.format("Logradouro %s não localizado.", codigoLogradouro))));
        }
        if (Objects.nonNull(entity.getBairro())) {
            // Any cidade sent is overwritten by the bairro's; without a bairro the cidade is left
            // as sent.
            entity.setCidade(entity.getBairro().getCidade());
        }
        // The first principal owner's person becomes the contribuinte; no principal owner stops
        // the save.
        entity.setPessoa(entity.getProprietarios().stream()
                .filter(proprietario -> Boolean.TRUE.equals(proprietario.getPrincipal()))
                .map(Proprietario::getPessoa)
                .findFirst()
                .orElseThrow(() -> new EloValidationException("O Cadastro Imobiliário deve ter um proprietário principal.")));
        // Stamped on every save, new or updated, overwriting any values the caller sent.
        entity.setUsuario(UsuarioUtils.getUsuarioAise());
        entity.setDataAlteracao(LocalDate.now());
    }

    public CadastroImobiliario findByTipoCadastroAndCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral) {
        return cadastroImobiliarioRepository.findByTipoCadastroAndCadastroGeral(tipoCadastro, cadastroGeral);
    }

    /**
     * A given number must be positive; without one, the next number of the sequence is taken.
     */
    public Long validateAndGetCadastroGeralSequence(Long cadastroGeral) {
        if (Objects.isNull(cadastroGeral)) {
            // Draws from the database sequence; each call consumes a number even if the save later
            // fails.
            return ((Number) getEm().createNativeQuery("select nextval('s_cadastrogeral_imobiliario')")
                    .getSingleResult()).longValue();
        }
        // Zero and negatives are rejected; for example, 15 comes back as 15 and 0 fails.
        if (cadastroGeral <= 0) {
            throw new EloValidationException(String.format("Código do Cadastro Imobiliário %d inválido.", cadastroGeral));
        }
        return cadastroGeral;
    }

    public Boolean utilizaSituacaoSegmento() {
        return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_SITUACAO_SEGMENTO);
    }

    public Boolean existsCadastroImobiliarioAssociadoLogradouroTestada(Long idLogradouroTestada) {
        return cadastroImobiliarioRepository.existsByTestadasLogradouroTestadaId(idLogradouroTestada);
    }

    public Boolean existsCadastroImobiliarioAssociadoLoteamento(Long idLoteamento) {
        return cadastroImobiliarioRepository.existsByLoteamentoId(idLoteamento);
    }

    public Boolean existsQuadriculaLocalizacao(String idQuadricula) {
        return cadastroImobiliarioRepository.existsByQuadriculaLocalizacaoId(idQuadricula);
    }
}
