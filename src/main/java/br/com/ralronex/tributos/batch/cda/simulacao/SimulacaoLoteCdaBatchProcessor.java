/*
 * Turns each debt record of a CDA lot simulation into lot item data. For every record it
 * recalculates interest, fine and monetary correction as of today and writes them back onto the
 * record. It then adds a detail built from those values either to an existing item of the lot or
 * to a new one. Lot id, entity and the owner option come from job parameters in beforeStep. The
 * lookup lists for the surcharge calculation are created on the first item and reused for the rest
 * of the step run. Each item is saved here, so the returned item is mainly for logging and the
 * writer.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemDetalhe;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemPessoa;
import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.SituacaoLegal;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.documento.cda.DebitoGeracaoCdaDTO;
import br.com.ralronex.tributos.dto.documento.cda.GeracaoLoteCdaDTO;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaItemService;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class SimulacaoLoteCdaBatchProcessor implements ItemProcessor<DebitoGeracaoCdaDTO, LoteCdaItem> {

    private static final String ID_LOTE = "idLote";

    private static final String ENTIDADE = "entidade";

    private static final String GERACAO_LOTE_CDA_DTO = "geracaoLoteCdaDto";

    private final CalculoAcrescimoService calculoAcrescimoService;

    private final FormaPagamentoService formaPagamentoService;

    private final CadastroGeralService cadastroGeralService;

    private final LoteCdaItemService loteCdaItemService;

    private final LoteCdaService loteCdaService;

    private final ObjectMapper objectMapper;

    /**
     * Lot id, entity and owner option are read once per step execution in beforeStep and are
     * read-only afterwards.
     */
    private Long idLote;

    private Long idEntidade;

    private boolean incluiTodosProprietarios;

    /**
     * Built lazily by the first process call and kept for the step execution, so every later debt
     * reuses the same lists.
     */
    private ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) throws JsonProcessingException {
        idLote = stepExecution.getJobParameters().getLong(ID_LOTE);
        idEntidade = stepExecution.getJobParameters().getLong(ENTIDADE);

        String jsonGeracaoLoteCdaDto = stepExecution.getJobParameters().getString(GERACAO_LOTE_CDA_DTO);
        GeracaoLoteCdaDTO geracaoLoteCdaDto = objectMapper.readValue(jsonGeracaoLoteCdaDto, GeracaoLoteCdaDTO.class);
        this.incluiTodosProprietarios  = geracaoLoteCdaDto.getIncluiTodosProprietarios();

        log.info("Iniciando processamento da simulação do lote de CDA - IdLote: {}, JobExecutionId: {}.", idLote,
                stepExecution.getJobExecution().getId());
    }

    @Override
    public LoteCdaItem process(DebitoGeracaoCdaDTO debito) {
        // Order matters: the lists must exist before the surcharge calculation, and the
        // calculation must run before the item is built because the new detail copies the
        // recalculated values from debito.
        initializeListasNecessariasCalculaAcrescimo();
        calculateAcrescimo(debito);
        LoteCdaItem item = processLoteCdaItem(debito);
        // The last detail in the list is the one just appended by updateItem or
        // updateLoteAndGetItem.
        log.info("Processando LoteCdaItem - LoteCdaItem.Id: {}, LoteCdaItemDetalhe.Id: {}.", item.getId(),
                item.getItemDetalhes().get(item.getItemDetalhes().size() - 1).getId());
        return item;
    }

    private void initializeListasNecessariasCalculaAcrescimo(){
        if(Objects.isNull(listasNecessariasCalculaAcrescimoDTO)){
            listasNecessariasCalculaAcrescimoDTO = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
        }
    }

    private LoteCdaItem processLoteCdaItem(DebitoGeracaoCdaDTO debito) {
        LoteCdaItem item;
        // Boolean.TRUE.equals treats null as false. Individual CDAs get one item per debt;
        // otherwise debts are grouped into one item per general register. Example: two
        // non-individual debts with the same idCadastroGeral: the first finds no item and creates
        // one with a single detail, and the second finds that item and appends a second detail.
        if (Boolean.TRUE.equals(debito.getCdaIndividual())) {
            item = loteCdaItemService.findByIdLoteAndIdDebito(idLote, debito.getIdDebito());
        } else {
            item = loteCdaItemService.findByIdLoteAndIdCadastroGeral(idLote, debito.getIdCadastroGeral());
        }

        if (Objects.nonNull(item)) {
            return updateItem(item, debito);
        } else {
            return updateLoteAndGetItem(debito);
        }
    }

    private LoteCdaItem updateItem(LoteCdaItem item, DebitoGeracaoCdaDTO debito) {
        // The existing item gains one more detail and is saved directly; its sequence and owners
        // are left as they were.
        item.getItemDetalhes().add(createLoteCdaItemDetalhe(debito));
        loteCdaItemService.save(item, null);
        return item;
    }

    private LoteCdaItem updateLoteAndGetItem(DebitoGeracaoCdaDTO debito) {
        LoteCda lote = loteCdaService.findOne(idLote);
        // A new item takes the lot's next sequence number and is saved through the lot by adding
        // it to lote.getItens() and saving the lot.
        LoteCdaItem item = createLoteCdaItem(debito, lote.getItemNextSequence());
        item.getItemDetalhes().add(createLoteCdaItemDetalhe(debito));
        lote.getItens().add(item);
        loteCdaService.save(lote, null);
        return item;
    }

    private void calculateAcrescimo(DebitoGeracaoCdaDTO debito) {

        // Looked up for every debt with no explicit argument, yielding the default payment form
        // whose id goes into the calculation.
        FormaPagamento formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());

        // Criar DTO
        AcrescimoDTO acrescimo = new AcrescimoDTO();
        acrescimo.setEntidade(idEntidade);
        acrescimo.setExercicio(debito.getExercicioDebito());
        acrescimo.setDataLancamento(debito.getDataLancamento());
        acrescimo.setDataPrimeiraParcela(debito.getDataPrimeiraParcela());
        // Surcharges are computed as of the run date, so running the same simulation on another
        // day can give different values.
        acrescimo.setDataReferencia(LocalDate.now());
        acrescimo.setDataVencimento(debito.getDataVencimento());
        // The original due date is taken from the same field as the current due date.
        acrescimo.setDataVencimentoOriginal(debito.getDataVencimento());
        acrescimo.setFormaCorrecao(debito.getFormaCorrecao());
        // A debt that is either installment-based or re-installment-based is treated as
        // installment-based.
        acrescimo.setParcelado(debito.getParcelado() || debito.getReparcelado());
        acrescimo.setSituacaoLegal(SituacaoLegal.fromValue(debito.getSituacaoLegal().intValue()));
        acrescimo.setTributo(debito.getTributo());
        acrescimo.setValor(debito.getValor());
        acrescimo.setFormaPagamento(formaPagamento.getId());

        DividaDTO divida = new DividaDTO();
        divida.setId(debito.getIdDivida());
        divida.setExercicio(debito.getExercicioDebito());
        divida.setDivida(debito.getDivida());
        divida.setEntidade(idEntidade);
        acrescimo.setDivida(divida);

        // Discounts are excluded, so the recalculated values carry no discount.
        acrescimo.setCalculaValorDesconto(Boolean.FALSE);
        calculoAcrescimoService.calculaAcrescimos(acrescimo, Optional.ofNullable(listasNecessariasCalculaAcrescimoDTO));

        // The calculation writes its results into the acrescimo DTO; these lines overwrite the
        // debt's original values with them, and createLoteCdaItemDetalhe reads the overwritten
        // values.
        debito.setValor(acrescimo.getValor());
        debito.setValorJuros(acrescimo.getValorJuros());
        debito.setValorMulta(acrescimo.getValorMulta());
        debito.setValorCorrecao(acrescimo.getValorCorrecao());
    }

    private LoteCdaItem createLoteCdaItem(DebitoGeracaoCdaDTO debito, Long sequencia) {
        // The general register is built from the DTO's fields only (id, code, type) and is not
        // loaded; it serves as a reference for the item and for the owner lookup.
        CadastroGeral cadastroGeral = new CadastroGeral();
        cadastroGeral.setId(debito.getIdCadastroGeral());
        cadastroGeral.setCadastroGeral(debito.getCadastroGeral());
        cadastroGeral.setTipoCadastro(TipoCadastro.fromValue(debito.getTipoCadastro()));

        LoteCdaItem item = new LoteCdaItem();
        item.setCadastroGeral(cadastroGeral);
        // Each owner returned by getProprietarios becomes a LoteCdaItemPessoa linked back to this
        // item.
        item.getItemPessoas().addAll(getProprietarios(cadastroGeral).stream().map(pessoa -> LoteCdaItemPessoa.of(pessoa, item)).collect(Collectors.toList()));
        item.setSequencia(sequencia);

        return item;
    }

    private LoteCdaItemDetalhe createLoteCdaItemDetalhe(DebitoGeracaoCdaDTO debito) {
        LoteCdaItemDetalhe detalhe = new LoteCdaItemDetalhe();
        detalhe.setValor(debito.getValor());
        detalhe.setValorJuros(debito.getValorJuros());
        detalhe.setValorMulta(debito.getValorMulta());
        detalhe.setValorCorrecao(debito.getValorCorrecao());

        // The installment tribute is referenced by id only, through an otherwise empty instance.
        DebitoParcelaTributo debitoParcelaTributo = new DebitoParcelaTributo();
        debitoParcelaTributo.setId(debito.getIdDebitoParcelaTributo());
        detalhe.setParcelaTributo(debitoParcelaTributo);

        return detalhe;
    }

    /**
     * Returns every responsible person when the job asks for all owners, otherwise a one-element
     * list holding only the main responsible.
     */
    private List<Pessoa> getProprietarios(CadastroGeral cadastroGeral){
        return incluiTodosProprietarios ?
                cadastroGeralService.getTodosResponsaveis(cadastroGeral) :
                Collections.singletonList(cadastroGeralService.getResponsavelPrincipal(cadastroGeral));
    }
    
    /**
     * Logs the debt as JSON; if the failure happened after calculateAcrescimo, the logged values
     * are the recalculated ones, not those read from the source.
     */
    @OnProcessError
    public void onProcessError(DebitoGeracaoCdaDTO debito, Exception e) throws JsonProcessingException {
        log.error("CDA - Simulação do Lote de CDA - erro: {}\n{})",
            e.getMessage(), objectMapper.writeValueAsString(debito));
    }

}
