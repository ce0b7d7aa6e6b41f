/*
 * Creates and edits contratos sociais bound to a cadastro mobiliário and returns them as DTOs.
 * Both save and update build the entity through one routine that attaches the stored cadastro
 * mobiliário and assigns the next sequence when none is given. The same routine enforces the
 * business rules: at least one principal responsible person, and partner percentages summing to
 * exactly 100. Update also requires the DTO to point at the current contract of that cadastro, and
 * merges the changes into the stored record instead of saving the new instance.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocial;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocialPessoa;
import br.com.ralronex.tributos.dto.ContratoSocialDTO;
import br.com.ralronex.tributos.repository.ContratoSocialRepository;
import br.com.ralronex.tributos.repository.mobiliario.CadastroMobiliarioRepository;

import java.math.BigDecimal;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class ContratoSocialService {

    private final ContratoSocialRepository contratoSocialRepository;
    private final CadastroMobiliarioRepository cadastroMobiliarioRepository;

    public ContratoSocialService(ContratoSocialRepository contratoSocialRepository, CadastroMobiliarioRepository cadastroMobiliarioRepository) {
        this.contratoSocialRepository = contratoSocialRepository;
        this.cadastroMobiliarioRepository = cadastroMobiliarioRepository;
    }

    /**
     * Throws EloValidationException instead of returning empty when no row has this id.
     */
    public ContratoSocial findById(Long id) {
        return contratoSocialRepository.findById(id).orElseThrow(() ->
                new EloValidationException(String.format("Não foi possível encontrar o contrato social com o id: %d.", id)));
    }

    public ContratoSocialDTO save(ContratoSocialDTO contratoSocialDTO) {
        ContratoSocial contratoSocial = getContratoSocialEntityAndValidate(contratoSocialDTO);

        return ContratoSocialDTO.from(contratoSocialRepository.save(contratoSocial));
    }

    public ContratoSocialDTO update(ContratoSocialDTO contratoSocialDTO) {
        // Runs before conversion and validation, so editing an older contract is rejected before
        // any lookup.
        if (!contratoSocialRepository.isContratoAtual(contratoSocialDTO.getCadastroMobiliario(), contratoSocialDTO.getSequencia())) {
            throw new EloValidationException("Edição permitida apenas para o contrato social atual.");
        }

        ContratoSocial contratoSocialToMerge = getContratoSocialEntityAndValidate(contratoSocialDTO);
        // The stored record is loaded by the id carried in the DTO, and merge copies the validated
        // values onto it before saving.
        ContratoSocial contratoSocialFound = findById(contratoSocialToMerge.getId());

        return ContratoSocialDTO.from(contratoSocialRepository.save(contratoSocialFound.merge(contratoSocialToMerge)));
    }

    private ContratoSocial getContratoSocialEntityAndValidate(ContratoSocialDTO contratoSocialDTO) {
        ContratoSocial contratoSocial = contratoSocialDTO.toEntity();

        CadastroMobiliario cadastroMobiliario = cadastroMobiliarioRepository.findById(contratoSocialDTO.getCadastroMobiliario()).orElseThrow(
                () -> new EloValidationException(String.format("Não foi possível encontrar o cadastro mobiliário com o id: %d.", contratoSocialDTO.getCadastroMobiliario())));

        contratoSocial.setCadastroMobiliario(cadastroMobiliario);

        // A sequence sent by the caller is kept; the repository supplies the next one only when it
        // is null.
        if (Objects.isNull(contratoSocial.getSequencia())) {
            contratoSocial.setSequencia(contratoSocialRepository.findProximaSequencia(cadastroMobiliario.getId()));
        }
        // noneMatch is also true for an empty person list, so a contract without people fails
        // here.
        if (contratoSocial.getPessoas().stream().noneMatch(ContratoSocialPessoa::getResponsavel)) {
            throw new EloValidationException("É obrigatório ter ao menos um responsável principal vinculado ao contrato social.");
        }
        // compareTo ignores scale, so a total of 100.00, such as 60.00 plus 40.00, passes, while
        // 99.99 or 100.01 fails.
        if (BigDecimal.valueOf(100).compareTo(contratoSocial.getTotalPercentualSocios()) != 0) {
            throw new EloValidationException("O total da soma dos percentuais dos sócios deve ser 100%.");
        }

        return contratoSocial;

    }

}
