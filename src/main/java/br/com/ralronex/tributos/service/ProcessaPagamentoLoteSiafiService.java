/*
 * Handles the SIAFI lines of a payment lot in two steps: verificarLoteSequencia classifies a line,
 * and gerarDebitoEBoleto then launches the ISS debit and its boleto for that line. Both run the
 * same three checks in the same order: the provider's cadastro by the line's nosso número, the
 * GUIA_ISS_SIAFI parameter, and a receita padrão tributo of that dívida in the line's year.
 * Verification records the first failure as the line's message, while generation throws it.
 * gerarDebitoEBoleto fills in the line's operation fields on the object it receives.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.BaixaAutomaticaCadastroDTO;
import br.com.ralronex.tributos.dto.DebitoManualIssDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Lines of a SIAFI file: ISS withheld by federal bodies and paid for a provider, identified by
 * the provider's CNPJ (held as the line's nosso número). The provider's cadastro is looked up
 * (mobiliário, then avulso when BUSCA_AVULSO_SIAFI allows), the ISS dívida of GUIA_ISS_SIAFI is
 * launched for the period paid and a boleto of it is generated, which the payment then settles.
 */
@Service
@RequiredArgsConstructor
public class ProcessaPagamentoLoteSiafiService {

    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;

    private final ParametroGeralService parametroGeralService;

    private final DividaService dividaService;

    private final TipoMensagemService tipoMensagemService;

    private final GeraDebitoService geraDebitoService;

    private final GeraBoletoService geraBoletoService;

    private final EntityManager entityManager;

    /**
     * Checks stop at the first failure. For example, a line whose provider is found but whose
     * GUIA_ISS_SIAFI is unset gets GUIA_NAO_ENCONTRADA, and the tributo check never runs. A dívida
     * missing from the line's year is not classified; getDividaTributo throws instead.
     */
    public BaixaAutomaticaDetalhe verificarLoteSequencia(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        BaixaAutomaticaCadastroDTO cadastro = baixaAutomaticaDetalheService.findCadastroSiafi(baixaAutomaticaDetalhe.getNossoNumero());
        if (Objects.isNull(cadastro)) {
            return classifica(baixaAutomaticaDetalhe, TipoMensagemEnum.CADASTRO_MOBILIARIO_NAO_ENCONTRADO,
                    TipoMensagemEnum.CADASTRO_MOBILIARIO_NAO_ENCONTRADO.getDescricao());
        }
        Long divida = getDividaIss();
        if (Objects.isNull(divida)) {
            return classifica(baixaAutomaticaDetalhe, TipoMensagemEnum.GUIA_NAO_ENCONTRADA, "Não há parametrização da Dívida do ISS SIAFI");
        }
        if (getDividaTributo(divida, baixaAutomaticaDetalhe).isEmpty()) {
            return classifica(baixaAutomaticaDetalhe, TipoMensagemEnum.RECEITA_PADRAO_NAO_ENCONTRADA,
                    TipoMensagemEnum.RECEITA_PADRAO_NAO_ENCONTRADA.getDescricao());
        }
        // A line that passes all checks becomes BOLETO_VALIDADO, with the dívida named in the
        // message.
        return classifica(baixaAutomaticaDetalhe, TipoMensagemEnum.BOLETO_VALIDADO, String.format("Dívida %d validada com sucesso", divida));
    }

    /**
     * Launches the ISS debit of the line's period for the provider and generates its boleto; the
     * line then points at both.
     */
    public void gerarDebitoEBoleto(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        // The checks are repeated here rather than relying on the line's classification, and each
        // failure throws with the same message that verification would record.
        BaixaAutomaticaCadastroDTO cadastro = Optional.ofNullable(baixaAutomaticaDetalheService.findCadastroSiafi(baixaAutomaticaDetalhe.getNossoNumero()))
                .orElseThrow(() -> new EloValidationException(TipoMensagemEnum.CADASTRO_MOBILIARIO_NAO_ENCONTRADO.getDescricao()));
        Long divida = Optional.ofNullable(getDividaIss())
                .orElseThrow(() -> new EloValidationException("Não há parametrização da Dívida do ISS SIAFI"));
        DividaTributo dividaTributo = getDividaTributo(divida, baixaAutomaticaDetalhe)
                .orElseThrow(() -> new EloValidationException(TipoMensagemEnum.RECEITA_PADRAO_NAO_ENCONTRADA.getDescricao()));

        DebitoManualIssDTO debitoManualIssDTO = new DebitoManualIssDTO();
        debitoManualIssDTO.setBaixaAutomatica(Boolean.TRUE);
        debitoManualIssDTO.setTributo(dividaTributo);
        // The period comes from the line: anoMovimento becomes the debit's exercício, and
        // mesMovimento becomes both the subdívida and the parcel's reference month. The launch
        // date is the lot's movement date.
        debitoManualIssDTO.setExercicio(baixaAutomaticaDetalhe.getAnoMovimento());
        debitoManualIssDTO.setTipoCadastro(TipoCadastro.fromValue(cadastro.getTipoCadastro()));
        debitoManualIssDTO.setCadastroGeral(cadastro.getCadastroGeral());
        debitoManualIssDTO.setDivida(divida);
        debitoManualIssDTO.setSubDivida(baixaAutomaticaDetalhe.getMesMovimento());
        debitoManualIssDTO.setDataLancamento(baixaAutomaticaDetalhe.getPagamentoLote().getDataMovimento());
        debitoManualIssDTO.setProgram("Baixa Automática SIAFI");
        debitoManualIssDTO.getObservacoes().add(DebitoManualObservacaoDTO.of(String.format(
                "Débito gerado pela baixa automática SIAFI do lote %d/%d sequencia %d",
                baixaAutomaticaDetalhe.getId().getLote(), baixaAutomaticaDetalhe.getId().getExercicio(),
                baixaAutomaticaDetalhe.getId().getSequenciaArquivo())));

        // A single parcel carries the whole paid value, due on the line's due date, with its
        // situation dated on the payment date.
        DebitoManualParcelaDTO parcela = new DebitoManualParcelaDTO();
        parcela.setDataVencimento(baixaAutomaticaDetalhe.getDataVencimento());
        parcela.setValor(baixaAutomaticaDetalhe.getValorPago());
        parcela.setDataSituacao(baixaAutomaticaDetalhe.getDataPagamento());
        parcela.setMesReferencia(baixaAutomaticaDetalhe.getMesMovimento());
        debitoManualIssDTO.getParcelas().add(parcela);

        // Only the first debit returned is used.
        Debito debito = geraDebitoService.geraDebitoManualIss(debitoManualIssDTO).stream().findFirst()
                .orElseThrow(() -> new EloValidationException("Não foi possível gerar o débito do ISS SIAFI."));
        // Flushing writes the new debit to the database before the boleto is generated from its id
        // and parcel number.
        entityManager.flush();

        DebitoParcelaDTO debitoParcelaDTO = new DebitoParcelaDTO();
        debitoParcelaDTO.setIdDebito(debito.getId());
        debitoParcelaDTO.setParcela(debito.getNumeroParcela());
        GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.PARCELADO);
        geraBoletoDTO.setDebitos(Collections.singletonList(debitoParcelaDTO));
        Bloqueto boleto = geraBoletoService.geraBoletoSuperSimples(geraBoletoDTO).stream().findFirst()
                .orElseThrow(() -> new EloValidationException("Não foi possível gerar o boleto do ISS SIAFI."));
        // The flag is set on the returned boleto after it has been generated.
        boleto.setUtilizaValorBloqueto(Boolean.TRUE);

        // One parcel on the debit means DEBITO_GERADO and more than one means PARCELA_GERADA,
        // while parcelaOperacao holds the count. For example, a debit with 3 parcels gives
        // PARCELA_GERADA and 3.
        baixaAutomaticaDetalhe.setTipoOperacao(debito.getParcelas().size() == 1 ? TipoOperacaoDebito.DEBITO_GERADO : TipoOperacaoDebito.PARCELA_GERADA);
        baixaAutomaticaDetalhe.setIdDebitoOperacao(debito.getId());
        baixaAutomaticaDetalhe.setParcelaOperacao((long) debito.getParcelas().size());
        baixaAutomaticaDetalhe.setBoleto(boleto);
        // The line's valor takes the boleto's value, not valorPago.
        baixaAutomaticaDetalhe.setValor(boleto.getValorBloqueto());
    }

    /**
     * The stored situation is the classification attached to the message type, so the outcome
     * category comes from TipoMensagem data.
     */
    private BaixaAutomaticaDetalhe classifica(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe, TipoMensagemEnum tipo, String mensagem) {
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(tipo);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagem(mensagem);
        return baixaAutomaticaDetalhe;
    }

    private Long getDividaIss() {
        // This gives null when the parameter is missing or blank, and non-numeric text throws
        // NumberFormatException.
        return parametroGeralService.getParamValueAsLong(ParametroGeralEnum.GUIA_ISS_SIAFI, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    /**
     * The dívida is read for the line's entidade and anoMovimento. A missing dívida throws, while
     * a dívida with no receita padrão tributo gives an empty Optional.
     */
    private Optional<DividaTributo> getDividaTributo(Long divida, BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        Long entidade = baixaAutomaticaDetalhe.getId().getEntidade();
        Long exercicio = baixaAutomaticaDetalhe.getAnoMovimento();
        Divida dividaIss = dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, divida)
                .orElseThrow(() -> new EloValidationException(String.format("Dívida %d não encontrada no exercício %d para entidade %d",
                        divida, exercicio, entidade)));
        // The first tributo flagged as receita padrão is taken, in the order getTributos returns
        // them.
        return dividaIss.getTributos().stream().filter(DividaTributo::getReceitaPadrao).findFirst();
    }
}
