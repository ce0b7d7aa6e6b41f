package br.com.ralronex.tributos.service.acrescimo.calculo;

import br.com.ralronex.tributos.domain.EntidadeCorrecao;
import br.com.ralronex.tributos.dto.acrescimo.DividaFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.acrescimo.EntidadeCorrecaoDTO;
import br.com.ralronex.tributos.repository.DividaRepository;
import br.com.ralronex.tributos.service.EntidadeCorrecaoService;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 *
 * The Class CalculoAcrescimoParamatroService.
 */
@Service
public class CalculoAcrescimoParamatroService {

    /** The entidade correcao service. */
    private final EntidadeCorrecaoService entidadeCorrecaoService;

    /** The divida repository. */
    private final DividaRepository dividaRepository;

    /**
     * Instantiates a new calculo acrescimo paramatro service.
     *
     * @param entidadeCorrecaoService
     *            the entidade correcao service
     * @param dividaRepository
     *            the divida repository
     */
    public CalculoAcrescimoParamatroService(EntidadeCorrecaoService entidadeCorrecaoService, DividaRepository dividaRepository) {
        this.entidadeCorrecaoService = entidadeCorrecaoService;
        this.dividaRepository = dividaRepository;
    }

    /**
     * Gets the entidade correcao.
     *
     * @param entidade
     *            the entidade
     * @param exercicio
     *            the exercicio
     * @param divida
     *            the divida
     * @return the entidade correcao
     */
    public EntidadeCorrecaoDTO getEntidadeCorrecao(Long entidade, Long exercicio, Optional<Long> divida) {
        EntidadeCorrecao entidadeCorrecao = entidadeCorrecaoService.getEntidadeCorrecao(entidade, exercicio, divida);
        // Returns null, not an empty DTO, when no correction setting exists for this entity, year
        // and optional debt. Callers must check for null.
        return Objects.nonNull(entidadeCorrecao) ? EntidadeCorrecaoDTO.of(entidadeCorrecao) : null;
    }

    /**
     * Gets the all entidades correcoes.
     *
     * @param entidade
     *            the entidade
     * @return the all entidades correcoes
     */
    public List<EntidadeCorrecaoDTO> getAllEntidadesCorrecoes(Long entidade) {
        // Gives one DTO per correction setting of the entity, in the order the service returns
        // them. Gives an empty list when there are none.
        return entidadeCorrecaoService.getAllEntidadesCorrecao(entidade).stream().map(EntidadeCorrecaoDTO::of)
                .collect(Collectors.toList());
    }

    /**
     * Gets the divida forma pagamento.
     *
     * @param entidade
     *            the entidade
     * @param exercicio
     *            the exercicio
     * @param divida
     *            the divida
     * @param formaPagamento
     *            the forma pagamento
     * @return the divida forma pagamento
     */
    public DividaFormaPagamentoDTO getDividaFormaPagamento(Long entidade, Long exercicio, Long divida, Long formaPagamento) {
        // Returns null both when the debt is not found and when the debt has no entry for this
        // payment form, because Optional.map turns a null result into an empty Optional.
        return dividaRepository.findByEntidadeAndExercicioAndDivida(entidade, exercicio, divida).map(
                item -> item.getDividaFormaPagamentoByFormaPagamentoId(formaPagamento)).map(DividaFormaPagamentoDTO::of)
                .orElse(null);
    }

}
