package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.core.utils.ListUtils;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoFormaPagamento;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressaoItem;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.dto.AlteracaoVencimentoParcelaDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;
import br.com.ralronex.tributos.calculo.dto.LoteItemDTO;
import br.com.ralronex.tributos.calculo.exception.CalculoException;
import br.com.ralronex.tributos.calculo.repository.CalculoLoteImpressaoItemRepository;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.CarneBoleto;
import br.com.ralronex.tributos.domain.CarneId;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.enums.SituacaoCarne;
import br.com.ralronex.tributos.service.CarneService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistradoReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Serviço de CalculoLoteImpressaoItem.
 */
@Slf4j
@Service
public class CalculoLoteImpressaoItemService extends ReadOnlyService<CalculoLoteImpressaoItem, Long> {

  private final CalculoLoteImpressaoItemRepository calculoLoteImpressaoItemRepository;

  private final CarneService carneService;

  private final CalculoCadastroService calculoCadastroService;

  private final IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver;

  private final DebitoParcelaService debitoParcelaService;

  public CalculoLoteImpressaoItemService(
      CalculoLoteImpressaoItemRepository calculoLoteImpressaoItemRepository,
      CarneService carneService,
      CalculoCadastroService calculoCadastroService,
      IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver,
      DebitoParcelaService debitoParcelaService) {
    this.calculoLoteImpressaoItemRepository = calculoLoteImpressaoItemRepository;
    this.carneService = carneService;
    this.calculoCadastroService = calculoCadastroService;
    this.integracaoBoletoRegistradoReceiver = integracaoBoletoRegistradoReceiver;
    this.debitoParcelaService = debitoParcelaService;
  }

  /**
   * @param calculoLoteImpressao entidade pai do item gerada previamente e salva na base
   * @param loteItens itens a serem criados para o lote de impressão em questão
   * @return lista com os itens criados
   */
  public List<CalculoLoteImpressaoItem> createLoteImpressaoItem(
      CalculoLoteImpressao calculoLoteImpressao, List<LoteItemDTO> loteItens) {
    List<CalculoLoteImpressaoItem> loteImpressaoItens = new ArrayList<>();
    // Ordem starts at 1 on every call and follows the order of loteItens.
    AtomicLong ordem = new AtomicLong();
    loteItens.forEach(
        loteItem -> {
          CalculoLoteImpressaoItem loteImpressaoItem = new CalculoLoteImpressaoItem();
          loteImpressaoItem.setCalculoLoteImpressao(calculoLoteImpressao);
          loteImpressaoItem.setIdCalculoCadastro(loteItem.getIdCalculoCadastro());
          loteImpressaoItem.setOrdem(ordem.incrementAndGet());
          loteImpressaoItens.add(loteImpressaoItem);

          // Each item is saved individually. The returned list holds the same instances that were
          // saved.
          calculoLoteImpressaoItemRepository.save(loteImpressaoItem);
        });

    return loteImpressaoItens;
  }

  /**
   * Permite realizar uma busca dos itens de um lote de impressão.
   *
   * @param idLoteImpressao id do lote de impressão
   * @param search query string que será utilizada na busca
   * @param pageable dados de paginação
   * @return dados dos itens do lote de impressão
   */
  public Page<CalculoLoteImpressaoItemDTO> findByLoteImpressaoId(
      Long idLoteImpressao, String search, Pageable pageable) {
    // The lot filter is always applied, and the user's search is wrapped in parentheses so an RSQL
    // "or" (",") in it cannot widen results beyond the lot. For example, lot 5 with search
    // "a==1,b==2" becomes "(calculoLoteImpressao.id==5) and (a==1,b==2)".
    String idClause = String.format("calculoLoteImpressao.id==%d", idLoteImpressao);
    String searchWithIdClause =
        StringUtils.isBlank(search)
            ? idClause
            : String.format("(%s) and (%s)", idClause, search);
    return findByRsql(searchWithIdClause, pageable).map(CalculoLoteImpressaoItemDTO::of);
  }

  /**
   * A missing id surfaces as a validation error, not as an empty result.
   */
  public CalculoLoteImpressaoItem findItemById(Long id) {
    return calculoLoteImpressaoItemRepository
        .findById(id)
        .orElseThrow(
            () ->
                new EloValidationException(
                    String.format("Não foi encontrado item do lote de impressão com id %d.", id)));
  }

  private void saveCarne(CalculoLoteImpressaoItem calculoLoteImpressaoItem) {
    CalculoCadastro calculoCadastro = calculoLoteImpressaoItem.getCalculoCadastro();

    // The carnê is generated using the ordem of the parent lot, not the item's own ordem.
    CarneDTO carneDTO = carneService
        .geraCarneCalculo(calculoCadastro, calculoLoteImpressaoItem.getCalculoLoteImpressao().getOrdem());

    // The cadastro is linked to the generated carnê and then saved.
    calculoCadastro.vincularCarne(carneDTO);

    calculoCadastroService.save(calculoCadastro, null);
  }

  /**
   * Permite que o usuário gere um carnê manualmente, em uma ação individual.
   *
   * @param id do {@link CalculoLoteImpressaoItem} cujo cálculo terá o carnê gerado
   * @return dados do {@link CalculoLoteImpressaoItemDTO}
   */
  public CalculoLoteImpressaoItemDTO gerarCarneManual(Long id) {
    CalculoLoteImpressaoItem calculoLoteImpressaoItem = findItemById(id);

    CalculoCadastro calculoCadastro = calculoLoteImpressaoItem.getCalculoCadastro();

    validaGeracaoCarneManual(calculoCadastro);

    saveCarne(calculoLoteImpressaoItem);

    // The check runs after saveCarne, so the save has already happened when the exception is
    // thrown.
    if (SituacaoCarne.ERRO.equals(calculoLoteImpressaoItem.getCalculoCadastro().getSituacaoCarne())) {
      throw new EloValidationException(
          String.format(
              "Houve um erro na geração do carnê: %s",
              calculoLoteImpressaoItem.getCalculoCadastro().getErroEmissaoBoleto()));
    }

    // The cálculo situation is only re-evaluated after a carnê generated without error.
    atualizaSituacaoCalculoCasoTodosCarnesGerados(calculoCadastro.getCalculo());

    return CalculoLoteImpressaoItemDTO.of(calculoLoteImpressaoItem);
  }


  /**
   * Permite que o usuário gere um carnê para um lote de impressão de forma assíncrona.
   *
   * @param id do {@link CalculoLoteImpressaoItem} cujo cálculo terá o carnê gerado
   * @return dados do {@link CalculoLoteImpressaoItemDTO}
   */
  public CalculoLoteImpressaoItemDTO gerarCarneBatch(Long id) {
    // Unlike manual generation, this runs no validation, no ERRO check and no cálculo situation
    // update. validaGeracaoCarneBatch covers validation for the whole cálculo.
    CalculoLoteImpressaoItem calculoLoteImpressaoItem = findItemById(id);

    saveCarne(calculoLoteImpressaoItem);

    return CalculoLoteImpressaoItemDTO.of(calculoLoteImpressaoItem);
  }

  /**
   * Permite alterar o vencimento de um boleto (cota unica), ou de debito parcela (caso seja
   * parcelado)
   * @param idCalculoLoteImpressaoItem id do calculo lote impressao item
   * @param parcelas parcelas a serem alteradas
   * @param stepExecution se for processado em uma thread, o stepExecution dela
   */
  public void alterarVencimentoParcelas(
      Long idCalculoLoteImpressaoItem,
      List<AlteracaoVencimentoParcelaDTO> parcelas,
      StepExecution stepExecution) {
    // A null or empty list is rejected before any lookup.
    if (ListUtils.safeIsEmpty(parcelas)) {
      throw new EloValidationException("Nenhuma parcela para alterar");
    }

    CalculoLoteImpressaoItem calculoLoteImpressaoItem =
        Optional.ofNullable(findItemById(idCalculoLoteImpressaoItem))
            .orElseThrow(
                () ->
                    new EloValidationException(
                        String.format(
                            "Não foi encontrado calculo lote impressão item para o id %d.",
                            idCalculoLoteImpressaoItem)));

    CalculoCadastro calculoCadastro = calculoLoteImpressaoItem.getCalculoCadastro();

    CarneId carneId =
        new CarneId(
            calculoCadastro.getEntidadeCarne(),
            calculoCadastro.getExercicioCarne(),
            calculoCadastro.getNumeroCarne());

    Carne carne =
        carneService
            .findById(carneId)
            .orElseThrow(
                () ->
                    new EloValidationException(
                        String.format(
                            "Não foi encontrado o carnê com entidade %d, exercício %d e número %d.",
                            calculoCadastro.getEntidadeCarne(),
                            calculoCadastro.getExercicioCarne(),
                            calculoCadastro.getNumeroCarne())));

    // This maps each installment boleto (cota única excluded) by the parcela number of its first
    // debit. A boleto with no debits aborts the whole call before any due date is changed. Two
    // boletos with the same parcela make Collectors.toMap throw IllegalStateException.
    Map<Long, Bloqueto> boletosByParcelaSemCotaUnica =
        carne.getBoletos().stream()
            .map(CarneBoleto::getBoleto)
            .filter(b -> !b.isCotaUnica())
            .collect(
                Collectors.toMap(
                    b ->
                        b.getDebitos().stream()
                            .findFirst()
                            .orElseThrow(
                                () ->
                                    new EloValidationException(
                                        String.format(
                                            "Nenhum débito encontrado para o boleto %d.",
                                            b.getId())))
                            .getId()
                            .getDebitoParcelaTributo()
                            .getParcela(),
                    Function.identity()));

    // Each parcela is handled on its own. A failure is logged, and updates already made stay in
    // place. Inside a batch step the loop goes on; outside one the error reaches the caller.
    for (AlteracaoVencimentoParcelaDTO dto : parcelas) {
      // Cota única takes the first boleto flagged as such, and the others are looked up by
      // parcela. When nothing matches, the value is null, and the log below then prints null for
      // the boleto id and old due date.
      Bloqueto boletoAlterar =
          dto.getCotaUnica()
              ? carne.getBoletos().stream()
                  .map(CarneBoleto::getBoleto)
                  .filter(Bloqueto::isCotaUnica)
                  .findFirst()
                  .orElse(null)
              : boletosByParcelaSemCotaUnica.get(dto.getParcela());

      try {
        DebitoParcelaTributo debitoParcelaTributo =
            boletoAlterar.getDebitos().stream()
                .findFirst()
                .orElseThrow(
                    () ->
                        new EloValidationException(
                            String.format(
                                "Nenhum débito encontrado para o boleto %d.", boletoAlterar.getId())))
                .getId()
                .getDebitoParcelaTributo();

        // Only open debits may have their due date changed. The message reports parcela 0 for cota
        // única.
        if (!debitoParcelaTributo.getDebitoParcela().getSituacaoDebito().isAberto()) {
          throw new EloValidationException(
              String.format(
                  "Não é possível alterar boleto para parcela não aberta. Débito %d, Parcela %d.",
                  debitoParcelaTributo.getIdDebito(),
                  boletoAlterar.isCotaUnica() ? 0L : debitoParcelaTributo.getParcela()));
        }

        if (Objects.nonNull(boletoAlterar)) {
          // The boleto is updated first. For installments the debit parcela's due date follows it,
          // and cota única only changes the boleto.
          integracaoBoletoRegistradoReceiver.updateVencimentoBoleto(
              boletoAlterar, dto.getVencimento());

          if (!boletoAlterar.isCotaUnica()) {
            debitoParcelaService.updateVencimentoParcela(
                debitoParcelaTributo.getIdDebito(), dto.getParcela(), dto.getVencimento());
          }
        }
      } catch (Exception e) {
        log.error(
            String.format(
                "Erro ao alterar o vencimento do boleto %d, de %s para %s",
                Objects.nonNull(boletoAlterar) ? boletoAlterar.getId() : null,
                Objects.nonNull(boletoAlterar) ? boletoAlterar.getDataVencimento() : null,
                dto.getVencimento()),
            e);

        // Outside a batch step, stepExecution is null, so the failure is thrown to the caller.
        if (Objects.nonNull(stepExecution)) {
          stepExecution.addFailureException(e);
        } else if (e instanceof RuntimeException) {
          throw (RuntimeException) e;
        } else {
          throw new IllegalStateException(e.getMessage(), e);
        }
      }
    }
  }

  /**
   * Permite retornar todas as parcelas de um cálculo.
   *
   * @param idCalculo id do cálculo
   * @return lista de parcelas do cálculo
   */
  public List<AlteracaoVencimentoParcelaDTO> findParcelas(Long idCalculo) {
    if (Objects.isNull(idCalculo)) {
      throw new EloValidationException("É necessário informar o cálculo para pesquisar.");
    }
    // Only the first cadastro found for the cálculo in any lot is used, so only that cadastro's
    // carnê is listed.
    CalculoCadastro calculoCadastro =
        calculoLoteImpressaoItemRepository.findAllCalculoCadastroInAnyLoteByCalculoId(idCalculo)
            .stream()
            .findFirst()
            .orElseThrow(
                () ->
                    new EloValidationException(
                        String.format("Nenhum cadastro encontrado para o cálculo %d.", idCalculo)));

    CarneId carneId =
        new CarneId(
            calculoCadastro.getEntidadeCarne(),
            calculoCadastro.getExercicioCarne(),
            calculoCadastro.getNumeroCarne());

    Carne carne =
        carneService
            .findById(carneId)
            .orElseThrow(
                () ->
                    new EloValidationException(
                        String.format(
                            "Não foi encontrado o carnê com entidade %d, exercício %d e número %d.",
                            calculoCadastro.getEntidadeCarne(),
                            calculoCadastro.getExercicioCarne(),
                            calculoCadastro.getNumeroCarne())));

    return AlteracaoVencimentoParcelaDTO.of(
        carne.getBoletos().stream().map(CarneBoleto::getBoleto).collect(Collectors.toList()));
  }

  /**
   * Permite alterar a situação do cálculo para "CARNE GERADO" caso todos os cálculos cadastros deste já possuam um carnê.
   *
   * @param calculo a ser verificado
   */
  private void atualizaSituacaoCalculoCasoTodosCarnesGerados(Calculo calculo) {
    // allMatch on an empty list is true, so a cálculo with no cadastro in any lot is also marked
    // CARNE_GERADO. The situation is only set on the entity here, with no save call.
    List<CalculoCadastro> cadastros = calculoLoteImpressaoItemRepository.findAllCalculoCadastroInAnyLoteByCalculoId(calculo.getId());
    if (cadastros.stream().allMatch(cadastro -> Objects.nonNull(cadastro.getNumeroCarne()))) {
      calculo.setSituacao(SituacaoCalculo.CARNE_GERADO);
    }
  }

  /**
   * Permite validar os dados do cálculo para geração de carnês de forma manual.
   * @param calculoCadastro cadastro do cálculo
   */
  private void validaGeracaoCarneManual(CalculoCadastro calculoCadastro) {
    validaSituacaoCalculo(calculoCadastro.getCalculo());
    validaFormasPagamento(calculoCadastro);
  }

  /**
   * Permite validar os dados do cálculo para geração de carnês de forma assíncrona.
   * @param calculo a ser verificado
   */
  public void validaGeracaoCarneBatch(Calculo calculo) {
    validaSituacaoCalculo(calculo);
    validaFormasPagamentoTodasDividasDoCalculo(calculo);
  }

  /**
   * Permite validar os dados da situação do cálculo para geração de carnês.
   * @param calculo a ser verificado
   */
  private void validaSituacaoCalculo(Calculo calculo) {
    // The allowed states are LOTE_GERADO, ERRO_GERACAO_CARNE, or GERANDO_CARNE whose carnê job
    // FAILED. GERANDO_CARNE with no job execution (status null) counts as still running and raises
    // CalculoException. Every other state raises EloValidationException.
    BatchStatus batchStatus = Objects.nonNull(calculo.getBatchJobExecutionCarne()) ? calculo.getBatchJobExecutionCarne().getStatus() : null;
    if (!SituacaoCalculo.LOTE_GERADO.equals(calculo.getSituacao()) && !SituacaoCalculo.ERRO_GERACAO_CARNE.equals(calculo.getSituacao())) {
      if (SituacaoCalculo.GERANDO_CARNE.equals(calculo.getSituacao()) && !BatchStatus.FAILED.equals(batchStatus)) {
        throw new CalculoException(
            String.format("Os carnês do cálculo %d já estão sendo gerados. Por favor aguarde ou tente novamente.", calculo.getId()));
      } else if (!SituacaoCalculo.GERANDO_CARNE.equals(calculo.getSituacao())) {
        throw new EloValidationException(
            String.format(
                "Não é possível gerar carnês para cálculo com situação %s.", calculo.getSituacao().getDescricao()));
      }
    }
  }

  /**
   * Permite validar se a dívida do cadastro possui forma de pagamento configurada no cálculo.
   * @param calculoCadastro cadastro a ser verificado
   */
  private void validaFormasPagamento(CalculoCadastro calculoCadastro) {
    List<CalculoFormaPagamento> formasPagamento = calculoCadastro.getCalculo().getFormasPagamento();
    // Matching relies on Divida.equals. One configured form for the cadastro's dívida is enough.
    if (formasPagamento.stream()
        .noneMatch(
            formaPagamento ->
                formaPagamento.getDividaFormaPagamento().getDivida().equals(calculoCadastro.getDivida()))) {
      throw new EloValidationException(
          String.format(
              "Forma de pagamento não configurada para dívida %d.",
              calculoCadastro.getDivida().getDivida()));
    }
  }

  /**
   * Permite validar se todas as dívidas do cálculo possuem forma de pagamento configurada quando a geração é assíncrona.
   * @param calculo a ser verificado
   */
  private void validaFormasPagamentoTodasDividasDoCalculo(Calculo calculo) {
    // All dívidas without a payment form are collected, so a single error names every one of them.
    // For example: "\"10 - IPTU\", \"12 - Taxa\"".
    List<Divida> dividasSemFormaDePagamento =
        calculo.getDividas().stream()
            .filter(
                divida ->
                    calculo.getFormasPagamento().stream()
                        .noneMatch(
                            formaPagamento ->
                                formaPagamento.getDividaFormaPagamento().getDivida().equals(divida)))
            .collect(Collectors.toList());

    if (!dividasSemFormaDePagamento.isEmpty()) {
      throw new EloValidationException(
          String.format(
              "É necessário configurar pelo menos uma forma de pagamento para as seguintes dívidas %s.",
              dividasSemFormaDePagamento.stream()
                  .map(
                      divida ->
                          String.format(
                              "\"%d - %s\"", divida.getDivida(), divida.getDescricao()))
                  .collect(Collectors.joining(", "))));
    }
  }

  /**
   * Permite deletar um carnê vinculado a um lote de impressão.
   * @param id do {@link CalculoLoteImpressaoItem}
   */
  public void deleteCarne(Long id) {
    CalculoLoteImpressaoItem calculoLoteImpressaoItem = findItemById(id);

    CalculoCadastro calculoCadastro = calculoLoteImpressaoItem.getCalculoCadastro();

    // The carnê is deleted first, and only then are the cadastro's carnê fields cleared and saved.
    // The cálculo situation is left unchanged.
    carneService.deleteCarne(calculoCadastro.getEntidadeCarne(), calculoCadastro.getExercicioCarne(), calculoCadastro.getNumeroCarne());

    calculoCadastro.limparCarne();

    calculoCadastroService.save(calculoCadastro, null);
  }

}
