/*
 * Validates and settles Super Simples ISS payment lines from an automatic-settlement batch. The
 * caller first runs the verification step. It resolves the taxpayer record from the nosso número,
 * then the debt configured for that record type, then the debt's default-revenue tributo, and
 * records the outcome on the detail as situation, message type and text. The generation step
 * repeats the same lookups and creates a one-installment manual ISS debit from the paid amount. It
 * flushes the debit, issues a boleto for it, and writes the debit id, installment count, boleto
 * and value back onto the detail. The detail is only mutated here; no save call is made on it.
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
import br.com.ralronex.tributos.domain.TipoDivida;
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

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a Spring transaction, so the debit created in gerarDebitoEBoleto and
 * the boleto issued from it are in one unit of work. The IllegalStateException thrown when no
 * boleto comes back is a runtime exception, so under Spring's default rules it rolls that work
 * back.
 */
@Service
@Transactional
public class ProcessaPagamentoLoteSuperSimplesService {

    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final ParametroGeralService parametroGeralService;
    private final DividaService dividaService;
    private final TipoMensagemService tipoMensagemService;
    private final GeraDebitoService geraDebitoService;
    private final GeraBoletoService geraBoletoService;
    private final EntityManager entityManager;

    public ProcessaPagamentoLoteSuperSimplesService(
            BaixaAutomaticaDetalheService baixaAutomaticaDetalheService,
            ParametroGeralService parametroGeralService,
            DividaService dividaService,
            TipoMensagemService tipoMensagemService,
            GeraDebitoService geraDebitoService, GeraBoletoService geraBoletoService, EntityManager entityManager) {
        this.baixaAutomaticaDetalheService = baixaAutomaticaDetalheService;
        this.parametroGeralService = parametroGeralService;
        this.dividaService = dividaService;
        this.tipoMensagemService = tipoMensagemService;
        this.geraDebitoService = geraDebitoService;
        this.geraBoletoService = geraBoletoService;
        this.entityManager = entityManager;
    }

    /**
     * Checks run in a fixed order and the first failure wins: missing record, then missing debt
     * parameter, then a debt without a default-revenue tributo. Each outcome copies the
     * classification of the matching TipoMensagem into the situation, and the same detail object
     * is returned. A debt id whose Divida does not exist for the entity and year is not reported
     * on the detail; getDividaTributo throws EloValidationException instead.
     */
    public BaixaAutomaticaDetalhe verificarLoteSequenciaSuperSimples(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {

        BaixaAutomaticaCadastroDTO cadastro = baixaAutomaticaDetalheService.findCadastroSuperSimples(baixaAutomaticaDetalhe.getNossoNumero());

        if (Objects.isNull(cadastro)) {
            TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.CADASTRO_MOBILIARIO_NAO_ENCONTRADO);

            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
            baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.CADASTRO_MOBILIARIO_NAO_ENCONTRADO.getDescricao());
            return baixaAutomaticaDetalhe;
        }

        // Only MOBILIARIO and AVULSO map to a parameter; any other record type yields null here
        // and is reported below as a missing guide.
        Long dividaId = getParametroGuiaIss(TipoCadastro.fromValue(cadastro.getTipoCadastro()));

        if (Objects.isNull(dividaId)) {
            TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.GUIA_NAO_ENCONTRADA);

            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);

            // The two named types reach this branch when their parameter is unset; the generic
            // description is used only for other record types.
            if (TipoCadastro.MOBILIARIO.getValue().equals(cadastro.getTipoCadastro()))
                baixaAutomaticaDetalhe.setMensagem("Não há parametrização da Dívida do ISS Super Simples - Estabelecido");
            else if (TipoCadastro.AVULSO.getValue().equals(cadastro.getTipoCadastro()))
                baixaAutomaticaDetalhe.setMensagem("Não há parametrização da Dívida do ISS Super Simples - Não Estabelecido");
            else
                baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.GUIA_NAO_ENCONTRADA.getDescricao());

            return baixaAutomaticaDetalhe;
        }

        if (!getDividaTributo(dividaId, baixaAutomaticaDetalhe).isPresent()) {
            TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.RECEITA_PADRAO_NAO_ENCONTRADA);

            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
            baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.RECEITA_PADRAO_NAO_ENCONTRADA.getDescricao());

            return baixaAutomaticaDetalhe;
        }

        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.BOLETO_VALIDADO);

        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        // The success text carries the resolved debt id, e.g. an id of 42 gives "Dívida 42
        // validada com sucesso".
        baixaAutomaticaDetalhe.setMensagem(String.format("Dívida %d validada com sucesso", dividaId));

        return baixaAutomaticaDetalhe;
    }

    /**
     * Does nothing when the debit service returns no debit, leaving the detail untouched. It
     * expects verificarLoteSequenciaSuperSimples to have passed for this detail, because debit
     * generation reads the taxpayer record without checking it for null.
     */
    public void gerarDebitoEBoleto(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        Optional<Debito> debitoGerado = geraDebitoSuperSimples(baixaAutomaticaDetalhe);

        debitoGerado.ifPresent(debito -> {
            // Writes the pending debit changes to the database before the boleto is requested for
            // that debit, within the same transaction.
            entityManager.flush();

            DebitoParcelaDTO debitoParcelaDTO = new DebitoParcelaDTO();
            debitoParcelaDTO.setIdDebito(debito.getId());
            debitoParcelaDTO.setParcela(debito.getNumeroParcela());

            GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
            geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
            geraBoletoDTO.setTipoBoleto(TipoBloqueto.PARCELADO);
            geraBoletoDTO.setDebitos(Collections.singletonList(debitoParcelaDTO));

            // Only the first boleto returned is used; an empty result aborts with
            // IllegalStateException.
            Bloqueto boleto = geraBoletoService.geraBoletoSuperSimples(geraBoletoDTO)
                    .stream()
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("Erro ao gerar boleto"));

            boleto.setUtilizaValorBloqueto(Boolean.TRUE);

            atualizaBaixaAutomaticaDetalhe(baixaAutomaticaDetalhe, debito, boleto);
        });
    }

    /**
     * One installment counts as a generated debit, and more than one as a generated installment.
     * The installment count itself goes into parcelaOperacao, so a debit with 3 installments
     * records PARCELA_GERADA and 3. The detail's value is replaced with the boleto value, not the
     * paid amount.
     */
    private void atualizaBaixaAutomaticaDetalhe(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe, Debito debitoGerado, Bloqueto boleto) {

        if (debitoGerado.getParcelas().size() == 1)
            baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.DEBITO_GERADO);
        else
            baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.PARCELA_GERADA);

        baixaAutomaticaDetalhe.setIdDebitoOperacao(debitoGerado.getId());
        baixaAutomaticaDetalhe.setParcelaOperacao((long) debitoGerado.getParcelas().size());
        baixaAutomaticaDetalhe.setBoleto(boleto);
        baixaAutomaticaDetalhe.setValor(boleto.getValorBloqueto());
    }

    /**
     * Builds a manual ISS debit with one installment from the payment line and returns the first
     * debit the service produces, or empty if it produces none. The sub-debt is the movement
     * month, shifted by 100 for homologated ISS: month 7 becomes sub-debt 107, otherwise it stays
     * 7. When no default-revenue tributo exists, the DTO gets no tributo and the sub-debt stays
     * the plain month.
     */
    private Optional<Debito> geraDebitoSuperSimples(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        Long subDividaIssHomologado = 100L;

        // Repeats the lookups done during verification and assumes they succeeded.
        BaixaAutomaticaCadastroDTO cadastro = baixaAutomaticaDetalheService.findCadastroSuperSimples(baixaAutomaticaDetalhe.getNossoNumero());
        Long dividaId = getParametroGuiaIss(TipoCadastro.fromValue(cadastro.getTipoCadastro()));
        Optional<DividaTributo> dividaTributo = getDividaTributo(dividaId, baixaAutomaticaDetalhe);
        Long novaSubDivida = baixaAutomaticaDetalhe.getMesMovimento();

        DebitoManualIssDTO debitoManualIssDTO = new DebitoManualIssDTO();

        if (dividaTributo.isPresent()) {
            if (TipoDivida.ISS_HOMOLOGADO.equals(dividaTributo.get().getDivida().getTipoDivida())) {
                novaSubDivida = novaSubDivida + subDividaIssHomologado;
            }
            debitoManualIssDTO.setTributo(dividaTributo.get());
        }

        debitoManualIssDTO.setBaixaAutomatica(Boolean.TRUE);
        debitoManualIssDTO.setExercicio(baixaAutomaticaDetalhe.getAnoMovimento());
        debitoManualIssDTO.setTipoCadastro(TipoCadastro.fromValue(cadastro.getTipoCadastro()));
        debitoManualIssDTO.setCadastroGeral(cadastro.getCadastroGeral());
        debitoManualIssDTO.setDivida(dividaId);
        debitoManualIssDTO.setSubDivida(novaSubDivida);
        debitoManualIssDTO.setDataLancamento(baixaAutomaticaDetalhe.getPagamentoLote().getDataMovimento());
        debitoManualIssDTO.setProgram("Baixa Automática");

        // The note records the lote, exercício and file sequence taken from the detail's composite
        // id, so the debit can be traced back to its batch line.
        DebitoManualObservacaoDTO debitoManualObservacaoDTO = DebitoManualObservacaoDTO.of(String.format("Débito gerado pela baixa automática de lote %d/%d sequencia %d",
                baixaAutomaticaDetalhe.getId().getLote(),
                baixaAutomaticaDetalhe.getId().getExercicio(),
                baixaAutomaticaDetalhe.getId().getSequenciaArquivo()
        ));

        debitoManualIssDTO.getObservacoes().add(debitoManualObservacaoDTO);

        // The single installment takes the original due date, the paid amount as its value, the
        // payment date as its situation date and the movement month as its reference month.
        DebitoManualParcelaDTO debitoManualParcelaDTO = new DebitoManualParcelaDTO();
        debitoManualParcelaDTO.setDataVencimento(baixaAutomaticaDetalhe.getDataVencimento());
        debitoManualParcelaDTO.setValor(baixaAutomaticaDetalhe.getValorPago());
        debitoManualParcelaDTO.setDataSituacao(baixaAutomaticaDetalhe.getDataPagamento());
        debitoManualParcelaDTO.setMesReferencia(baixaAutomaticaDetalhe.getMesMovimento());

        debitoManualIssDTO.getParcelas().add(debitoManualParcelaDTO);

        return geraDebitoService.geraDebitoManualIss(debitoManualIssDTO)
                .stream()
                .findFirst();
    }

    /**
     * Maps the record type to the debt id held in the tax module's general parameters. Any other
     * type returns null, which callers treat as no guide configured.
     */
    private Long getParametroGuiaIss(TipoCadastro tipoCadastro) {
        if (TipoCadastro.MOBILIARIO.equals(tipoCadastro)) {
            return this.parametroGeralService.getParamValueAsLong(ParametroGeralEnum.GUIA_ISS_SIMPLES_ESTABELECIDO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        }

        if (TipoCadastro.AVULSO.equals(tipoCadastro)) {
            return this.parametroGeralService.getParamValueAsLong(ParametroGeralEnum.GUIA_ISS_SIMPLES_NAO_ESTABELECIDO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        }

        return null;
    }

    /**
     * The debt is looked up by the entity from the detail's id, the movement year as exercise, and
     * the debt id; if it is absent, EloValidationException is thrown. Returns the first tributo
     * flagged as default revenue, or empty when none is flagged.
     */
    private Optional<DividaTributo> getDividaTributo(Long dividaId, BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        Long entidade = baixaAutomaticaDetalhe.getId().getEntidade();
        Long exercicio = baixaAutomaticaDetalhe.getAnoMovimento();

        Divida divida = dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, dividaId)
                .orElseThrow(() -> new EloValidationException(String.format("Dívida %d não encontrada no exercício %d para entidade %d", dividaId, exercicio, entidade)));

        return divida
                .getTributos()
                .stream()
                .filter(DividaTributo::getReceitaPadrao)
                .findFirst();
    }

}
