/*
 * Creates async tasks with their key/value parameters and opens their first run, and answers
 * whether a run is already processing for a given parameter. Each create method builds its
 * parameter list and hands it to criarTarefa. criarTarefa links each parameter to the task, saves
 * the task and starts a PROCESSANDO run through TarefaAssincronaExecucaoService. Closing a run is
 * passed unchanged to that service.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaParametro;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoParametro;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.repository.TarefaAssincronaRepository;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Background tasks (impressões em lote, verificação de lote de pagamento, integração contábil de
 * dias). A task keeps the parameters that identify what it works on (key and value, text); a task
 * is running while one of its executions is PROCESSANDO. Dates are kept in ISO form (yyyy-MM-dd).
 */
@Service
@RequiredArgsConstructor
public class TarefaAssincronaService extends CrudService<TarefaAssincrona, Long> {

    /**
     * Parameter keys. The same key names a value both when a task is created and when running
     * tasks are searched, so the key in a create method must match the one in its check.
     */
    static final String ID_PAGAMENTO_LOTE = "ID_PAGAMENTO_LOTE";
    static final String ID_LOTE_CDA = "ID_LOTE_CDA";
    static final String ID_LOTE_PETICAO = "ID_LOTE_PETICAO";
    static final String ID_COMUNICADO = "ID_COMUNICADO";
    static final String DATA_INTEGRACAO = "DATA_INTEGRACAO";

    private final TarefaAssincronaRepository tarefaAssincronaRepository;

    private final TarefaAssincronaExecucaoService tarefaAssincronaExecucaoService;

    @Transactional(readOnly = true)
    public Boolean existsProcessoEmExecucao(TipoTarefaAssincrona tipo, String chave, String valor) {
        // The single value is wrapped in a one-element list, and the parameter type is passed as
        // null rather than a TipoParametro, unlike the date check below.
        return tarefaAssincronaRepository.existsExecucaoProcessando(tipo, chave, List.of(valor), null);
    }

    @Transactional(readOnly = true)
    public void validarTarefaIntegracaoContabilProcessandoComMesmaData(List<LocalDate> datas) {
        // An empty list returns at once, so the repository is never asked about zero values.
        if (datas.isEmpty()) {
            return;
        }
        // LocalDate.toString gives the yyyy-MM-dd form, the same form
        // criarTarefaAssincronaIntegracaoContabil stores for each date, so the strings compare
        // equal.
        Collection<String> valores = datas.stream().map(LocalDate::toString).collect(Collectors.toList());
        if (tarefaAssincronaRepository.existsExecucaoProcessando(TipoTarefaAssincrona.INTEGRACAO_CONTABIL_DIA,
                DATA_INTEGRACAO, valores, TipoParametro.DATA)) {
            throw new EloValidationException("Já existe uma integração contábil em execução para uma das datas informadas.");
        }
    }

    /**
     * Each create method runs in a new transaction, so the task and its first run are committed
     * even if the caller's transaction later rolls back.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public TarefaAssincronaExecucao createTarefaAssincronaVerificacaoPamanentoLote(String idPagamentoLote) {
        return criarTarefa(TipoTarefaAssincrona.VERIFICACAO_PAGAMENTO_LOTE,
                List.of(parametro(ID_PAGAMENTO_LOTE, TipoParametro.TEXTO, idPagamentoLote)));
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public TarefaAssincronaExecucao createTarefaAssincronaImpressaoAgrupadaLoteCDA(Long idLoteCda) {
        return criarTarefa(TipoTarefaAssincrona.IMPRESSAO_CDA_LOTE,
                List.of(parametro(ID_LOTE_CDA, TipoParametro.TEXTO, idLoteCda.toString())));
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public TarefaAssincronaExecucao createTarefaASsincronaImpressaoAgrupadaLotePeticao(Long idLotePeticao) {
        return criarTarefa(TipoTarefaAssincrona.IMPRESSAO_PETICAO_LOTE,
                List.of(parametro(ID_LOTE_PETICAO, TipoParametro.TEXTO, idLotePeticao.toString())));
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public TarefaAssincronaExecucao createTarefaAssincronaImpressaoLoteComunicado(String idComunicado) {
        return criarTarefa(TipoTarefaAssincrona.IMPRESSAO_COMUNICADO_LOTE,
                List.of(parametro(ID_COMUNICADO, TipoParametro.TEXTO, idComunicado)));
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public TarefaAssincronaExecucao criarTarefaAssincronaIntegracaoContabil(List<LocalDate> datas) {
        // Adds one DATA_INTEGRACAO parameter per date, all on a single task; an empty list creates
        // a task with no parameters.
        return criarTarefa(TipoTarefaAssincrona.INTEGRACAO_CONTABIL_DIA, datas.stream()
                .map(data -> parametro(DATA_INTEGRACAO, TipoParametro.DATA, data.toString()))
                .collect(Collectors.toList()));
    }

    /**
     * A retry: a new run of an existing task, with the same parameters.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public TarefaAssincronaExecucao criarNovaExecucao(TarefaAssincrona tarefaAssincrona) {
        return tarefaAssincronaExecucaoService.iniciarExecucao(tarefaAssincrona);
    }

    /**
     * Not transactional here; the called method opens its own new transaction.
     */
    public TarefaAssincronaExecucao finalizarExecucao(TarefaAssincronaExecucao execucao) {
        return tarefaAssincronaExecucaoService.finalizarExecucao(execucao);
    }

    public TarefaAssincronaExecucao marcarExecucaoComErro(TarefaAssincronaExecucao execucao, String mensagemErro) {
        return tarefaAssincronaExecucaoService.marcarExecucaoComErro(execucao, mensagemErro);
    }

    private TarefaAssincronaExecucao criarTarefa(TipoTarefaAssincrona tipo, List<TarefaAssincronaParametro> parametros) {
        TarefaAssincrona tarefaAssincrona = new TarefaAssincrona();
        tarefaAssincrona.setTipo(tipo);
        // Both sides of the association are set: the parameter points to the task and the task's
        // list holds the parameter. getParametros must therefore return a non-null list that can
        // be added to.
        parametros.forEach(parametro -> {
            parametro.setTarefaAssincrona(tarefaAssincrona);
            tarefaAssincrona.getParametros().add(parametro);
        });
        // The task returned by save, not the local instance, is passed on, so the run refers to
        // the saved task.
        return tarefaAssincronaExecucaoService.iniciarExecucao(tarefaAssincronaRepository.save(tarefaAssincrona));
    }

    private static TarefaAssincronaParametro parametro(String chave, TipoParametro tipo, String valor) {
        TarefaAssincronaParametro parametro = new TarefaAssincronaParametro();
        parametro.setChave(chave);
        parametro.setTipo(tipo);
        parametro.setValor(valor);
        return parametro;
    }
}
