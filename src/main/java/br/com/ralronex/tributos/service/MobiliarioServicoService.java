/*
 * Manages the services (serviços) linked to a business registration (cadastro mobiliário), each
 * belonging to a fiscal year (exercício). Create and update both go through dtoToEntity, which
 * loads the registration and rejects a service already linked to it under another id. The
 * principal flag is kept per registration and year: save marks the first service of a year as
 * principal, tornarPrincipal sets it on one service and clears it on the rest, and delete refuses
 * to drop the principal while others remain. Results are returned as CadastroMobiliarioServicoDTO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioServico;
import br.com.ralronex.tributos.dto.CadastroMobiliarioServicoDTO;
import br.com.ralronex.tributos.repository.mobiliario.MobiliarioServicoRepository;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class MobiliarioServicoService {

    private final MobiliarioServicoRepository mobiliarioServicoRepository;
    private final CadastroMobiliarioService cadastroMobiliarioService;

    public MobiliarioServicoService(final MobiliarioServicoRepository mobiliarioServicoRepository,
            final CadastroMobiliarioService cadastroMobiliarioService) {
        this.mobiliarioServicoRepository = mobiliarioServicoRepository;
        this.cadastroMobiliarioService = cadastroMobiliarioService;
    }

    /**
     * Rows are converted to DTOs first and then ordered by the code of each linked service.
     */
    public List<CadastroMobiliarioServicoDTO> getByCadastroMobiliarioIdAndExercicio(Long idCadastroMobiliario, Long exercicio) {
        return mobiliarioServicoRepository.findByCadastroMobiliarioIdAndServicoExercicio(idCadastroMobiliario, exercicio)
                .stream()
                .map(CadastroMobiliarioServicoDTO::from)
                .sorted(Comparator.comparing(servico -> servico.getServico().getServico()))
                .collect(Collectors.toList());
    }

    public CadastroMobiliarioServicoDTO save(Long idCadastro, CadastroMobiliarioServicoDTO dto) {
        CadastroMobiliarioServico cadastroMobiliarioServico = dtoToEntity(idCadastro, dto);

        // Principal is true only when the registration has no service in this year yet: with none,
        // the new service becomes principal; with one or more, it is saved as secondary. Computed
        // before the repository save.
        cadastroMobiliarioServico.setPrincipal(
            !cadastroMobiliarioServico.getCadastroMobiliario()
                .possuiServicoNoExercicio(dto.getServico().getExercicio())
        );

        return CadastroMobiliarioServicoDTO.from(mobiliarioServicoRepository.save(cadastroMobiliarioServico));
    }

    public CadastroMobiliarioServicoDTO update(Long idCadastro, CadastroMobiliarioServicoDTO dto) {
        // Building the entity also runs the duplicate-service check; the stored row is then found
        // by the DTO's id and merged with it. The principal flag is not recomputed on this path.
        CadastroMobiliarioServico cadastroMobiliarioServicoToMerge = dtoToEntity(idCadastro, dto);
        CadastroMobiliarioServico cadastroMobiliarioServicoFound = getCadastroMobiliarioServicoById(dto.getId());

        return CadastroMobiliarioServicoDTO.from(
            mobiliarioServicoRepository.save(cadastroMobiliarioServicoFound.merge(cadastroMobiliarioServicoToMerge))
        );
    }

    private CadastroMobiliarioServico dtoToEntity(Long idCadastro, CadastroMobiliarioServicoDTO dto) {
        CadastroMobiliario cadastroMobiliario = cadastroMobiliarioService.findById(idCadastro)
            .orElseThrow(() -> new EloValidationException(
                String.format("Cadastro mobiliário com id %d não encontrado.", idCadastro)
            ));

        // A match counts as duplicate only if it is another row: on update the row itself has the
        // DTO's id and is skipped, while a DTO without id makes equals(null) false for every
        // stored row, so any row with the same service id conflicts.
        if (cadastroMobiliario.getCadastroMobiliarioServicos().stream()
            .anyMatch(mobiliarioServico -> mobiliarioServico.getServico().getId().equals(dto.getServico().getId())
                && !mobiliarioServico.getId().equals(dto.getId()))) {
            throw new EloValidationException("Serviço já cadastrado para esse cadastro mobiliário.");
        }

        return CadastroMobiliarioServico.from(dto, cadastroMobiliario);
    }

    public void delete(Long idCadastroMobiliarioServico) {
        CadastroMobiliarioServico cadastroMobiliarioServico = getCadastroMobiliarioServicoById(idCadastroMobiliarioServico);

        // The year's list includes this row, so a size above one means other services remain; for
        // example a principal plus one secondary gives 2 and is refused, while a lone principal
        // may be deleted.
        if (cadastroMobiliarioServico.getPrincipal() &&
            mobiliarioServicoRepository.findByCadastroMobiliarioIdAndServicoExercicio(cadastroMobiliarioServico
                .getCadastroMobiliario().getId(), cadastroMobiliarioServico.getServico().getExercicio()).size() > 1) {
            throw new EloValidationException("Necessário informar outro serviço como principal antes de remover este.");
        }

        mobiliarioServicoRepository.delete(cadastroMobiliarioServico);
    }

    public void tornarPrincipal(Long idCadastroMobiliarioServico) {
        CadastroMobiliarioServico cadastroMobiliarioServico = getCadastroMobiliarioServicoById(idCadastroMobiliarioServico);
        List<CadastroMobiliarioServico> servicosByExercicio =
            mobiliarioServicoRepository.findByCadastroMobiliarioIdAndServicoExercicio(cadastroMobiliarioServico
                    .getCadastroMobiliario().getId(), cadastroMobiliarioServico.getServico().getExercicio());
        // Sets the flag on the chosen id and clears it on every other service of the same
        // registration and year, then saves them all in one saveAll call.
        servicosByExercicio.forEach(servico -> servico.setPrincipal(servico.getId().equals(idCadastroMobiliarioServico)));
        mobiliarioServicoRepository.saveAll(servicosByExercicio);
    }

    /**
     * Shared not-found lookup for update, delete and tornarPrincipal.
     */
    private CadastroMobiliarioServico getCadastroMobiliarioServicoById(Long idCadastroMobiliarioServico) {
        return mobiliarioServicoRepository.findById(idCadastroMobiliarioServico)
                        .orElseThrow(() -> new EloValidationException(
                                String.format("Cadastro Mobiliário Serviço com id %d não encontrado", idCadastroMobiliarioServico)
                        ));
    }
}
