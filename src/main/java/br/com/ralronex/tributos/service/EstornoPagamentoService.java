package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.EstornoPagamento;
import br.com.ralronex.tributos.domain.EstornoPagamentoId;
import br.com.ralronex.tributos.domain.EstornoPagamentoItem;
import br.com.ralronex.tributos.domain.EstornoPagamentoItemId;
import br.com.ralronex.tributos.domain.EstornoPagamentoLote;
import br.com.ralronex.tributos.domain.EstornoPagamentoLoteItem;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DetalheEstornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.EstornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.ReabilitacaoEstornoPagamentoDTO;
import br.com.ralronex.tributos.repository.EstornoPagamentoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Reverses payments one at a time or in a batch and reinstates reversals, keeping debit flags,
 * parcel situation and debit observations in step.
 */
@Service
public class EstornoPagamentoService extends CrudService<EstornoPagamento, EstornoPagamentoId> {

    private final EstornoPagamentoRepository estornoPagamentoRepository;
    private final ContextService contextService;
    private final PagamentoService pagamentoService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final PagamentoDebitoService pagamentoDebitoService;
    private final DebitoParcelaService debitoParcelaService;
    private final DebitoService debitoService;
    private final DebitoObservacaoService debitoObservacaoService;
    private final EstornoPagamentoLoteService estornoPagamentoLoteService;

    public EstornoPagamentoService(EstornoPagamentoRepository estornoPagamentoRepository, ContextService contextService, PagamentoService pagamentoService, ValidaDataMovimentacaoService validaDataMovimentacaoService, PagamentoDebitoService pagamentoDebitoService, DebitoParcelaService debitoParcelaService, DebitoService debitoService, DebitoObservacaoService debitoObservacaoService, EstornoPagamentoLoteService estornoPagamentoLoteService) {
        this.estornoPagamentoRepository = estornoPagamentoRepository;
        this.contextService = contextService;
        this.pagamentoService = pagamentoService;
        this.validaDataMovimentacaoService = validaDataMovimentacaoService;
        this.pagamentoDebitoService = pagamentoDebitoService;
        this.debitoParcelaService = debitoParcelaService;
        this.debitoService = debitoService;
        this.debitoObservacaoService = debitoObservacaoService;
        this.estornoPagamentoLoteService = estornoPagamentoLoteService;
    }

    /**
     * Returns every reversal recorded against one payment, or an empty list when there are none.
     */
    public List<DetalheEstornoPagamentoDTO> getEstornoPagamentosById(Long entidade, Long exercicioPagamento, Long pagamento) {
        List<EstornoPagamento> estornoPagamento = estornoPagamentoRepository.findEstornoPagamentoByPagamento(entidade, exercicioPagamento, pagamento);
        return estornoPagamento.stream().map(DetalheEstornoPagamentoDTO::of).collect(Collectors.toList());
    }

    /**
     * Nothing is written until every check passes: the selection, an open movement date, at least
     * one payment found, and no payment dated after the reversal. Exactly one payment gives a
     * single reversal with no batch; two or more give a batch, where each payment still gets its
     * own reversal.
     */
    public void estornarPagamento(EstornoPagamentoDTO estornoPagamentoDTO) {
        // Nesse primeiro momento vamos validar os dados de entrada baseados no selecionados.
        if (estornoPagamentoDTO.getTodosSelecionados()) {
            // When all are selected the filter drives the search and the explicit selection is not
            // used, so the filter is required.
            if (Objects.isNull(estornoPagamentoDTO.getFiltro())) {
                throw new EloValidationException("É obrigatório informar o filtro quando todos os pagamentos estiverem selecionados.");
            }
        } else if (estornoPagamentoDTO.getSelecionados().isEmpty()) {
            // Without the all-selected flag, an empty selection is rejected before any lookup.
            throw new EloValidationException("É obrigatório informar pelo menos um pagamento.");
        }

        // Obtem as duas informacoes para usar posteriormente para a criacao do estorno
        Long entidade = contextService.getEntidadePrincipal();
        // The current exercicio keys the new reversal and may differ from the exercicio of the
        // payment being reversed.
        Long exercicio = contextService.getExercicioAtual();

        // Esse metodo vai garantir que a data informada para estorno esta abertura, lancodo erro caso o contrario.
        validaDataMovimentacaoService.validaMesEDia(entidade, estornoPagamentoDTO.getData());

        // Esse metodo ira buscar os pagamentos para estorno, se nao for encontrado nenhum, deve ser lancado uma exception avisando a falta dele
        List<Pagamento> pagamentosParaEstornar = findPagamentosParaEstornar(entidade, estornoPagamentoDTO);
        if (pagamentosParaEstornar.isEmpty()) {
            throw new EloValidationException("Não foi possível encontrar pagamentos com os filtros informados.");
        }

        // Caso halguma data de estorno esteja abaixo da datalancamento do Pagamento para selecionado, deve ser lancado um erro.
        if (pagamentosParaEstornar.stream().anyMatch(pagamento -> estornoPagamentoDTO.getData().isBefore(pagamento.getDataMovimento()))) {
            // The comparison is strict, so a reversal dated on the same day as the payment
            // movement passes and only an earlier date is rejected.
            throw new EloValidationException("A data do estorno deve ser maior que a data de lancamento de todos os pagamentos selecionados.");
        }

        // Para cada situacao de estorno, seja um lote ou um a um, eh necessario um fluxo diferente. Vamos dividir isso.
        if (pagamentosParaEstornar.size() == 1) {
            // Nessa opcao o usuario provavelmente selecionou apenas 1 pagamento para estornar.
            criarEstornoPagamento(entidade, exercicio, estornoPagamentoDTO, pagamentosParaEstornar.get(0));
        } else {
            // Nessa opcao o usuario selecionou mais que 1 pagamento para estornar.
            criarEstornoPagamentoLote(entidade, exercicio, estornoPagamentoDTO, pagamentosParaEstornar);
        }
    }

    // Método responsavel por retornar os pagamentos que devem ser estornados.
    private List<Pagamento> findPagamentosParaEstornar(Long entidade, EstornoPagamentoDTO estornoPagamentoDTO) {
        if (estornoPagamentoDTO.getTodosSelecionados()) {
            estornoPagamentoDTO.setTodosSelecionados(Boolean.TRUE);
            return pagamentoService.searchPagamentos(estornoPagamentoDTO.getFiltro());
        } else {
            // Each selection becomes a PagamentoId whose entity comes from the context, so only
            // payments of the main entity can be reached this way.
            List<PagamentoId> pagamentoIds = estornoPagamentoDTO.getSelecionados().stream().map(selecionado -> {
                PagamentoId pagamentoId = new PagamentoId();
                pagamentoId.setEntidade(entidade);
                pagamentoId.setExercicioPagamento(selecionado.getExercicio());
                pagamentoId.setPagamento(selecionado.getPagamento());
                return pagamentoId;
            }).collect(Collectors.toList());
            return pagamentoService.findAllById(pagamentoIds);
        }
    }

    // Método responsavel por criar o estorno unico, utilizado tanto para lote quanto para um a um
    private EstornoPagamento criarEstornoPagamento(Long entidade, Long exercicio, EstornoPagamentoDTO estornoPagamentoDTO, Pagamento pagamento) {
        // Para cada pagamento encontrado devemos vailidar se ele podera ser estornado ou nao.
        validatePagamento(pagamento);

        // Comeca a montagem da instancia do estorno do pagamento
        // Primeiro comeca pelo ID
        EstornoPagamentoId estornoPagamentoId = new EstornoPagamentoId();
        estornoPagamentoId.setEntidade(entidade);
        estornoPagamentoId.setExercicio(exercicio);

        // Segundo comeca criando a instancia.
        EstornoPagamento estornoPagamento = new EstornoPagamento();
        estornoPagamento.setId(estornoPagamentoId);
        estornoPagamento.setPagamento(pagamento);
        estornoPagamento.setDataEstorno(estornoPagamentoDTO.getData());
        estornoPagamento.setUsuario(UsuarioUtils.getUsuarioAise());
        estornoPagamento.setMotivoEstorno(estornoPagamentoDTO.getMotivoEstorno());
        // The reversal is booked to the bank account the payment came in through, so the payment
        // must carry a conta bancaria.
        estornoPagamento.setContaBancariaEstorno(pagamento.getContaBancaria().getContaBancaria());
        estornoPagamento.setIdProcesso(estornoPagamentoDTO.getNumeroProcesso());
        estornoPagamento.setExercicioProcesso(estornoPagamentoDTO.getAnoProcesso());
        estornoPagamento.setMotivoDeducao(estornoPagamentoDTO.getMotivoDeducao());

        // Por ultimo comeca a gerar os estornoItems para controle do sistema
        EstornoPagamento saved = save(estornoPagamento, null);
        // Besides adding items, this flags each debit as reversed and may reopen parcels, all
        // before the observation is written.
        geraEstornoPagamentoItens(pagamento, saved);

        // Com o estorno montado, precisamos salver as observacoes.
        adicionaObservacaoDebito(saved, true);

        // Aqui tera o valor final para controle do estorno.
        return save(saved, null);
    }

    // Método responsavel por criar o estorno lote
    private EstornoPagamentoLote criarEstornoPagamentoLote(Long entidade, Long exercicio, EstornoPagamentoDTO estornoPagamentoDTO, List<Pagamento> pagamentos) {
        // Comeca a criar o estorno pagamento
        EstornoPagamentoLote estornoPagamentoLote = new EstornoPagamentoLote();
        estornoPagamentoLote.setDataInclusao(estornoPagamentoDTO.getData());
        estornoPagamentoLote.setEntidade(entidade);
        estornoPagamentoLote.setMotivoEstorno(estornoPagamentoDTO.getMotivoEstorno());
        estornoPagamentoLote.setUsuario(SecurityUtils.getUserAise());
        estornoPagamentoLote.setIdProcesso(estornoPagamentoDTO.getNumeroProcesso());
        estornoPagamentoLote.setExercicioProcesso(estornoPagamentoDTO.getAnoProcesso());

        // Esse metodo recebe a instancia e itera por todos os pagamentos
        pagamentos.forEach(pagamento -> {
            // Para cada pagamento precisamos criar um novo estorno de pagamento
            EstornoPagamento estornoPagamento = criarEstornoPagamento(entidade, exercicio, estornoPagamentoDTO, pagamento);

            // Depois de criar o estorno pagamento, precisamos criar o lote para cada estorno pagamento. (External Associations)
            EstornoPagamentoLoteItem estornoPagamentoLoteItem = new EstornoPagamentoLoteItem();
            // Each reversal is already saved by criarEstornoPagamento before it is linked here,
            // and the batch is saved once after the loop. If any payment fails validation, the
            // loop stops and the batch is not saved, while the reversals of the earlier payments
            // have already been passed to save.
            estornoPagamentoLoteItem.setEstornoPagamento(estornoPagamento);
            estornoPagamentoLoteItem.setLote(estornoPagamentoLote);

            // Ultimo passo eh adicionar o lote item dentro do itens do estorno pagamento lote. (Internal Associations)
            estornoPagamentoLote.getItens().add(estornoPagamentoLoteItem);
        });

        // Por ultimo tem que gerar o o lote e salvar tudo no banco de uma unica vez.
        return estornoPagamentoLoteService.save(estornoPagamentoLote, null);
    }

    // Método responsavel por validar se o pagamento podera ser estornado ou nao
    private void validatePagamento(Pagamento pagamento) {
        // Primeiro tipo de validacao eh para verificar se o pagamento ja foi temo como estornado anteriormente
        if (pagamento.getPagamentoBoleto().getPagamentosDebito().stream().anyMatch(PagamentoDebito::getEstorno)) {
            // One debit flagged as reversed is enough to reject the whole payment. Reinstating
            // clears those flags, so a reinstated payment can be reversed again.
            throw new EloValidationException(String.format("O pagamento %d/%d já está estornado.", pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento()));
        }
    }

    // Método responsável por gerar os itens do estorno de pagamento, para controle
    private void geraEstornoPagamentoItens(Pagamento pagamento, EstornoPagamento estorno) {
        // The sequence restarts at 1 for every reversal, numbering its items 1, 2, 3 in the order
        // of getPagamentosDebito. AtomicLong gives the lambda a counter it can change.
        AtomicLong sequenciaEstornoPagamentoItem = new AtomicLong(1);

        pagamento.getPagamentoBoleto().getPagamentosDebito().forEach(pagamentoDebito -> {
            // preparando o id de estorno de pagamento item.
            EstornoPagamentoItemId estornoPagamentoItemId = new EstornoPagamentoItemId();
            estornoPagamentoItemId.setEntidade(estorno.getId().getEntidade());
            estornoPagamentoItemId.setExercicio(estorno.getId().getExercicio());
            estornoPagamentoItemId.setEstorno(estorno.getId().getEstorno());
            estornoPagamentoItemId.setSequencia(sequenciaEstornoPagamentoItem.getAndIncrement());

            // Montando o item do estorno do pagamento
            EstornoPagamentoItem estornoPagamentoItem = new EstornoPagamentoItem();
            estornoPagamentoItem.setId(estornoPagamentoItemId);
            estornoPagamentoItem.setIdPagamentoBoleto(pagamento.getPagamentoBoleto().getId());
            estornoPagamentoItem.setIdDebitoParcelaTributo(pagamentoDebito.getId().getDebitoParcelaTributo().getId());
            estornoPagamentoItem.setEstornoPagamento(estorno);

            // adcionando o item ao estorno
            estorno.getEstornoPagamentoItems().add(estornoPagamentoItem);

            // devemos salver o efeito do estorno do pagamento no item do pagamento.
            pagamentoDebito.setEstorno(Boolean.TRUE);
            // Flag and date are set and saved before the parcel check below, which looks for
            // payments that are not reversed.
            pagamentoDebito.setDataEstorno(estorno.getDataEstorno());
            pagamentoDebitoService.save(pagamentoDebito, null);

            updateSituacaoParcela(pagamento, pagamentoDebito);
        });
    }

    // Método responsavel por atualizar a situacao da parcela para aberto, caso não exista mais pagamentos vinculados
    private void updateSituacaoParcela(Pagamento pagamento, PagamentoDebito pagamentoDebito) {
        // The parcel is reopened only when no other non-reversed payment covers the same parcela
        // tributo. Otherwise its situation is left as it is.
        if (!pagamentoService.existePagamentoNaoEstornadoParaMesmaParcelaTributo(pagamento, pagamentoDebito.getId().getDebitoParcelaTributo())) {
            debitoParcelaService.abrirParcela(pagamentoDebito.getId().getDebitoParcelaTributo().getDebitoParcela());
        }
    }

    // reabilitar o estorno de pagamento
    public EstornoPagamento reabilitarEstorno(EstornoPagamentoId estornoPagamentoId, ReabilitacaoEstornoPagamentoDTO reabilitacaDTO) {
        // crie um objeto que armazene o estorno
        EstornoPagamento estornoPagamento = findById(estornoPagamentoId).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o estorno %d no exercicio %d na entidade %d.", estornoPagamentoId.getEstorno(), estornoPagamentoId.getExercicio(), estornoPagamentoId.getEntidade())));

        // verifique se o estorno já não está temo como habilitado se estiver prosiga.
        if (estornoPagamento.getReabilitado()) {
            // Reinstatement happens only once; a reversal already marked reabilitado is rejected
            // before any change.
            throw new EloValidationException("Não é permitido reabilitar pagamento habilitado.");
        }

        // validar se a data de reabilitacao esta aberta para movimentacao.
        validaDataMovimentacaoService.validaMesEDia(estornoPagamento.getId().getEntidade(), reabilitacaDTO.getData());

        // marca como reabilitado com a data e o motivo informados
        estornoPagamento.setReabilitado(Boolean.TRUE);
        estornoPagamento.setDataReabilitacao(reabilitacaDTO.getData());
        // Must be set before adicionaObservacaoDebito, which reads it for the observation text.
        estornoPagamento.setMotivoReabilitacao(reabilitacaDTO.getMotivo());

        // todos os item de pagamento devem ter estorno = false e dataEstorno = null
        estornoPagamento.getPagamento().getPagamentoBoleto().getPagamentosDebito().forEach(pagamentoDebito -> {
            pagamentoDebito.setEstorno(false);
            pagamentoDebito.setDataEstorno(null);

            // se o pagamento relacionado ao estorno não está com a flag "Pago a menor"
            // a parcela volta a ser paga
            if (!estornoPagamento.getPagamento().getPagoAMenor()) {
                // A payment flagged as pago a menor keeps its parcels in their current situation.
                // Otherwise each parcel is marked paid again, while the debit flags above are
                // cleared in either case.
                DebitoParcela debitoParcela = pagamentoDebito.getId().getDebitoParcelaTributo().getDebitoParcela();
                debitoParcelaService.pagarParcela(debitoParcela);
            }
        });

        // por ultimo é precisar adicionar uma observacação nos debitos relacionados ao pagamentos.
        adicionaObservacaoDebito(estornoPagamento, false);

        return save(estornoPagamento, null);
    }

    /**
     * Writes the same observation on every debit tied to the payment. For reversal 5, exercicio 11
     * of payment 120, exercicio 10, with motivo "Duplicado", the text is "Estorno de Pagamento
     * 5/11 do Pagamento 120/10. Duplicado". On reinstatement the text is prefixed with
     * "Reabilitação de " and uses the reinstatement motivo. A null motivo prints as "null".
     */
    private void adicionaObservacaoDebito(EstornoPagamento estornoPagamento, Boolean isEstorno) {
        // Primeiro precisamos obter o codigo do pagamento para buscar os debitosId
        PagamentoId pagamentoId = estornoPagamento.getPagamento().getId();

        // Buscar todos os debitos relacionado ao pagamento que esta sendo estornado
        List<DebitoIdDTO> debitosId = debitoService.findDebitosIdRelacionadosPagamento(pagamentoId.getEntidade(), pagamentoId.getExercicioPagamento(), pagamentoId.getPagamento());

        // Montagem da observacao que sera salva
        String observacao = String.format("%sEstorno de Pagamento %d/%d do Pagamento %d/%d. %s",
                isEstorno ? "" : "Reabilitação de ",
                estornoPagamento.getId().getEstorno(),
                estornoPagamento.getId().getExercicio(),
                pagamentoId.getPagamento(),
                pagamentoId.getExercicioPagamento(),
                isEstorno ? estornoPagamento.getMotivoEstorno() : estornoPagamento.getMotivoReabilitacao()
        );

        debitosId.forEach(debitoIdDTO -> debitoObservacaoService.save(debitoIdDTO, observacao));
    }
}
