/*
 * Saves and deletes subdivision (loteamento) records and looks them up by their code. Every save
 * stamps the current user and today's date after the base CrudService checks. A delete is refused
 * while any SetorQuadra or property record (cadastro imobiliário) still refers to the subdivision.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Loteamento;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.repository.LoteamentoRepository;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class LoteamentoService extends CrudService<Loteamento, Long> {

    private final CadastroImobiliarioService cadastroImobiliarioService;

    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

    private final SetorQuadraService setorQuadraService;

    private final LoteamentoRepository loteamentoRepository;

    @Override
    protected void beforeSave(Loteamento entity, Authentication authentication) {
        super.beforeSave(entity, authentication);
        // Set after super.beforeSave, so these audit values replace whatever the request or base
        // class left on the entity.
        entity.setUsuario(UsuarioUtils.getUsuarioAise());
        entity.setDataAlteracao(LocalDate.now());
    }

    @Override
    protected void beforeDelete(final Loteamento entity, final Authentication authentication) {
        super.beforeDelete(entity, authentication);

        // Block links are checked before property links; the message uses the block label from the
        // inscription configuration rather than a fixed word.
        final List<SetorQuadra> quadras = setorQuadraService.findByLoteamentoId(entity.getId());
        if (!quadras.isEmpty()) {
            throw new EloValidationException(
                String.format("O loteamento %d já possui vínculo com a %s",
                    entity.getLoteamento(),
                    configuracaoInscricaoCadastralService.getConfiguracao().getQuadra().getDescricao()
                )
            );
        }

        // Boolean.TRUE.equals treats a null result like false, so only an explicit true blocks the
        // delete.
        if (Boolean.TRUE.equals(cadastroImobiliarioService.existsCadastroImobiliarioAssociadoLoteamento(entity.getId()))) {
            throw new EloValidationException(
                String.format("O loteamento %d já possui vínculo com o Cadastro Imobiliário" ,entity.getLoteamento())
            );
        }
    }

    /**
     * Searches by the subdivision code (the loteamento field), not the primary key, and throws
     * when nothing matches.
     */
    public Loteamento findByLoteamento(Long codigoLoteamento) {
        return loteamentoRepository.findByLoteamento(codigoLoteamento)
            .orElseThrow(() -> new EloValidationException(
                String.format("Não foi possível encontrar o Loteamento com o código '%d'.", codigoLoteamento)
            ));
    }

    /**
     * Returns the repository result as is, without the not-found exception that findByLoteamento
     * raises.
     */
    public Loteamento findBySetorDistritoDistritoAndSetorSetorAndLoteamento(String distrito, String setor,
        Long loteamento) {
        return loteamentoRepository.findBySetorDistritoDistritoAndSetorSetorAndLoteamento(distrito, setor, loteamento);
    }
}
