/*
 * Lists contributor analytical deductions for one entity over a date range. The entity id is first
 * resolved through EntidadeServiceImpl. A filter is then built from the loaded entity's id and the
 * two dates, and every row the repository returns is converted by
 * DeducaoAnaliticaContribuinteDTO.of. Lombok's RequiredArgsConstructor generates the constructor
 * for the two final fields.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.deducaoanaliticacontribuinte.DeducaoAnaliticaContribuinteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroDeducaoAnaliticaContribuinteDTO;
import br.com.ralronex.tributos.repository.integracaocontabil.DeducaoAnaliticaContribuinteRepository;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DeducaoAnaliticaContribuinteService {

    private final DeducaoAnaliticaContribuinteRepository deducaoAnaliticaContribuinteRepository;
    private final EntidadeServiceImpl entidadeServiceImpl;

    public List<DeducaoAnaliticaContribuinteDTO> findAllDeducoesAnaliticasContribuinte(
            Long idEntidade, LocalDate dataInicial, LocalDate dataFinal
    ) {
        final Entidade entidade = findEntidade(idEntidade);

        FiltroDeducaoAnaliticaContribuinteDTO filtroDeducaoAnalitica =
                new FiltroDeducaoAnaliticaContribuinteDTO();
        // The id is read from the loaded entity, so an unknown id fails in findEntidade before any
        // query runs. Both dates are passed through unchanged.
        filtroDeducaoAnalitica.setIdEntidade(entidade.getId());
        filtroDeducaoAnalitica.setDataDeducaoInicial(dataInicial);
        filtroDeducaoAnalitica.setDataDeducaoFinal(dataFinal);

        return deducaoAnaliticaContribuinteRepository.findAllDeducoesAnaliticasContribuinte(filtroDeducaoAnalitica)
                .stream()
                .map(DeducaoAnaliticaContribuinteDTO::of)
                .collect(Collectors.toList());
    }

    /**
     * Turns an empty lookup into an EloValidationException whose message includes the requested
     * id, so the caller can tell which entity was missing.
     */
    private Entidade findEntidade(Long idEntidade) {
        return entidadeServiceImpl.findById(idEntidade).orElseThrow(() -> new EloValidationException(
                String.format("Não foi encontrado entidade com id %d.", idEntidade))
        );
    }
}
