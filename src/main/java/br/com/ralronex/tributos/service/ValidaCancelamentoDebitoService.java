/*
 * Checks that a tax debt cancellation form may proceed, throwing on the first rule it breaks and
 * returning normally otherwise. validaCancelamento runs four checks in a fixed order: the movement
 * date for the entity, the reversal rule, the reparceled-debt rule and the active-debt certificate
 * rule. The last two are each switched on or off by a general parameter read on every call.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoDeducaoEnum;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.CertidaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.SituacaoLegal;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoTributosFormDTO;
import br.com.ralronex.tributos.service.exception.CancelamentoDebitoException;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class ValidaCancelamentoDebitoService {

    private final ParametroGeralService parametroGeralService;
    private final CertidaoDividaAtivaService certidaoDividaAtivaService;
    private final DebitoService debitoService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;

    public ValidaCancelamentoDebitoService(ParametroGeralService parametroGeralService,
                                           CertidaoDividaAtivaService certidaoDividaAtivaService,
                                           DebitoService debitoService,
                                           ValidaDataMovimentacaoService validaDataMovimentacaoService) {
        this.parametroGeralService = parametroGeralService;
        this.certidaoDividaAtivaService = certidaoDividaAtivaService;
        this.debitoService = debitoService;
        this.validaDataMovimentacaoService = validaDataMovimentacaoService;
    }

    /**
     * Nothing is saved here. An earlier failure stops the later checks and their lookups from
     * running.
     */
    public void validaCancelamento(final CancelamentoTributosFormDTO cancelamentoTributosFormDTO) {
        validaDataMovimentacaoService.validaMesEDia(cancelamentoTributosFormDTO.getEntidade(),
                cancelamentoTributosFormDTO.getDataCancelamento());
        this.validateEstornoDebitoEmDividaAtiva(cancelamentoTributosFormDTO);
        this.validaDebitoParcelado(cancelamentoTributosFormDTO);
        this.validaCertidaoDividaAtivaDebito(cancelamentoTributosFormDTO);
    }

    /**
     * Rejects only when both conditions hold: the reason's deduction type is ESTORNO, and the
     * legal situation matches DIVIDA_ATIVA or JUIZO. Any other reason passes, and so does an
     * ESTORNO in another situation.
     */
    private void validateEstornoDebitoEmDividaAtiva(final CancelamentoTributosFormDTO cancelamentoTributosFormDTO) {
        if (cancelamentoTributosFormDTO.getMotivoCancelamento().getTipoDeducao().getId().equals(TipoDeducaoEnum.ESTORNO.getValue()) &&
                (cancelamentoTributosFormDTO.getSituacaoLegal().equals(Long.valueOf(SituacaoLegal.DIVIDA_ATIVA.getCodigo())) ||
                 cancelamentoTributosFormDTO.getSituacaoLegal().equals(Long.valueOf(SituacaoLegal.JUIZO.getCodigo())))) {
            throw new EloValidationException("Cancelamento não permitido, débitos em dívida ativa/ajuizados não podem ser estornados");
        }
    }

    /**
     * Runs only when PERMITE_CANCELAMENTO_DEBITO_PARCELADO is false. When it is true, no debt is
     * loaded here.
     */
    private void validaDebitoParcelado(final CancelamentoTributosFormDTO cancelamentoTributosFormDTO) {
        if (!parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.PERMITE_CANCELAMENTO_DEBITO_PARCELADO)) {
            // Grouping parcels by debt loads each debt once, even when several of its parcels are
            // cancelled.
            final Map<DebitoIdDTO, List<CancelamentoDebitoTributoDTO>> debitos = CancelamentoDebitoTributoDTO
                    .getItensCanceladosByDebitos(cancelamentoTributosFormDTO.getParcelas());

            debitos.forEach(((debitoIdDTO, listaCancelamentoDebitoTributoDTO) -> {
                final Debito debito = (Debito) this.debitoService.findOne(debitoIdDTO.getIdDebito());

                // A form debt id that resolves to no debt stops the cancellation with its own
                // error.
                if (Objects.isNull(debito)) {
                    throw CancelamentoDebitoException
                            .debitoNotFound(debitoIdDTO.getExercicio(), debitoIdDTO.getDivida(),
                                    debitoIdDTO.getSubDivida(), debitoIdDTO.getTipoCadastro(),
                                    debitoIdDTO.getCadastroGeral());
                }

                // The first reparceled debt met while iterating the map is the one reported.
                if (debito.getReparcelado()) {
                    throw CancelamentoDebitoException
                            .debitoReparcelado(debitoIdDTO.getExercicio(), debitoIdDTO.getDivida(),
                                    debitoIdDTO.getSubDivida(), debitoIdDTO.getTipoCadastro(),
                                    debitoIdDTO.getCadastroGeral());
                }
            }));
        }
    }

    /**
     * Runs only when VALIDA_CDA_VALIDA_NO_CANCELAMENTO is true, and checks each parcel on its own.
     * If only the second of two parcels has a certificate, the form is still rejected for that
     * parcel.
     */
    private void validaCertidaoDividaAtivaDebito(final CancelamentoTributosFormDTO form) {
        if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_CDA_VALIDA_NO_CANCELAMENTO)) {
            final Map<DebitoParcelaId, List<CancelamentoDebitoTributoDTO>> debitoParcelas = form.getItensCanceladosByParcelas();
            debitoParcelas.forEach((debitoParcelaId, listaCancelamentoDebitoTributoDTO) -> {
                final List<CertidaoDividaAtivaDTO> certidoes = certidaoDividaAtivaService.findByDebitoParcela(debitoParcelaId);
                if (!certidoes.isEmpty()) {
                    throw CancelamentoDebitoException
                            .debitoCertidaoDividaAtiva(debitoParcelaId.getExercicio(), debitoParcelaId.getDivida(),
                                    debitoParcelaId.getSubDivida(), debitoParcelaId.getTipoCadastro(),
                                    debitoParcelaId.getCadastroGeral());
                }
            });
        }
    }

}
