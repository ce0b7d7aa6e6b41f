/*
 * Reads open debts and debt statements from DebitoEmAbertoRepository. The load methods pass their
 * filters through, and the filtered statement adds a general parameter. The contributor query adds
 * the default payment form and the context's entidade and exercício, then computes surcharges and
 * groups the results by parcela.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitosEmAbertoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.ExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroDebitoPorContribuinteDTO;
import br.com.ralronex.tributos.dto.FiltroExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.repository.DebitoEmAbertoRepository;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class DebitoEmAbertoService {

    private final DebitoEmAbertoRepository debitoEmAbertoRepository;

    private final FormaPagamentoService formaPagamentoService;

    private final CalculoAcrescimoService calculoAcrescimoService;

    private final ParametroGeralService parametroGeralService;

    private final ContextService contextService;



    public List<DebitoEmAbertoDTO> loadDebitoEmAberto(String filtro, Boolean geraBoletoSomenteConstituidos) {
        return debitoEmAbertoRepository.loadDebitoEmAberto(filtro, geraBoletoSomenteConstituidos);
    }

    public List<ExtratoDebitoDTO> loadExtratoDebitosByIdCadastro(String filtro) {
        return debitoEmAbertoRepository.loadExtratoDebitosByFilter(filtro);
    }

    /**
     * The VISUALIZA_DEBITO_NAO_CONSTITUIDO parameter is read on every call and decides whether the
     * repository includes debts that are not constituted.
     */
    public List<ExtratoDebitoDTO> loadExtratoDebitosByFiltro(FiltroExtratoDebitoDTO filtro) {
        Boolean visualizaDebitosNaoConstituidos = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VISUALIZA_DEBITO_NAO_CONSTITUIDO);
        return debitoEmAbertoRepository.loadExtratoDebitosByFiltro(filtro, visualizaDebitosNaoConstituidos);
    }

    /**
     * Uses the same filters as loadDebitoEmAberto and wraps the list in a DTO that totals it.
     */
    public DebitosEmAbertoComTotalizadorDTO loadDebitosAbertosAgrupados(String filtro, Boolean geraBoletoSomenteConstituidos) {
        List<DebitoEmAbertoDTO> debitosEmAberto = this.loadDebitoEmAberto(filtro, geraBoletoSomenteConstituidos);
        return new DebitosEmAbertoComTotalizadorDTO(debitosEmAberto);
    }

    /**
     * The default payment form is looked up with an empty Optional. That same form filters the
     * query and supplies the id used to compute surcharges, and grouping by parcela happens after
     * the surcharges are applied.
     */
    public List<DebitoEmAbertoDTO> loadDebitosContribuinte(Long idPessoa, FiltroDebitoPorContribuinteDTO filtro) {
        FormaPagamento formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());

        List<DebitoEmAbertoDTO> debitos = debitoEmAbertoRepository.findDebitosPorContribuinte(
                contextService.getEntidadePrincipal(),
                contextService.getExercicioAtual(),
                formaPagamento,
                idPessoa,
                filtro);

        List<DebitoEmAbertoDTO> debitosCalculados = calculoAcrescimoService.calculaAcrescimos(debitos, formaPagamento.getId());

        return CalculaAcrescimoBaseDTO.agruparPorParcela(debitosCalculados);
    }

}
