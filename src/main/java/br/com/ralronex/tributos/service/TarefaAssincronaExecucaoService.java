/*
 * Records the lifecycle of one run of an async task. iniciarExecucao creates the run as
 * PROCESSANDO, then either finalizarExecucao or marcarExecucaoComErro closes it, while
 * invalidarExecucoesProcessando sweeps up runs left open. The closing methods reread the run by id
 * before changing it, so they act on the stored state rather than on the caller's copy.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.tarefaassincrona.SituacaoTarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.repository.TarefaAssincronaExecucaoRepository;

import java.time.LocalDateTime;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The runs of the async tasks. Each state change is committed in its own transaction, so a run is
 * seen as processing by other requests while it works and keeps its final state even when the
 * work it recorded rolls back.
 */
@Service
@RequiredArgsConstructor
public class TarefaAssincronaExecucaoService extends CrudService<TarefaAssincronaExecucao, Long> {

    /**
     * Error messages are cut to this many characters before being stored.
     */
    private static final int TAMANHO_MENSAGEM_ERRO = 4000;

    private final TarefaAssincronaExecucaoRepository tarefaAssincronaExecucaoRepository;

    /**
     * Joins the caller's transaction, unlike the closing methods, so the new run commits together
     * with the task that TarefaAssincronaService saves just before it.
     */
    @Transactional
    public TarefaAssincronaExecucao iniciarExecucao(TarefaAssincrona tarefaAssincrona) {
        TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
        execucao.setTarefaAssincrona(tarefaAssincrona);
        execucao.setSituacao(SituacaoTarefaAssincronaExecucao.PROCESSANDO);
        execucao.setDataInicio(LocalDateTime.now());
        return tarefaAssincronaExecucaoRepository.save(execucao);
    }

    /**
     * Only a run still processing becomes FINALIZADA; a run already marked with an error keeps
     * that state and just gets its end time.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public TarefaAssincronaExecucao finalizarExecucao(TarefaAssincronaExecucao execucao) {
        // The stored row wins over the caller's copy; the copy is used only when no row has that
        // id.
        TarefaAssincronaExecucao atual = tarefaAssincronaExecucaoRepository.findById(execucao.getId()).orElse(execucao);
        if (SituacaoTarefaAssincronaExecucao.PROCESSANDO.equals(atual.getSituacao())) {
            atual.setSituacao(SituacaoTarefaAssincronaExecucao.FINALIZADA);
        }
        // An end time already set, for example by marcarExecucaoComErro, is kept, so the recorded
        // end is that of the first close.
        if (Objects.isNull(atual.getDataFim())) {
            atual.setDataFim(LocalDateTime.now());
        }
        return tarefaAssincronaExecucaoRepository.save(atual);
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public TarefaAssincronaExecucao marcarExecucaoComErro(TarefaAssincronaExecucao execucao, String mensagemErro) {
        TarefaAssincronaExecucao atual = tarefaAssincronaExecucaoRepository.findById(execucao.getId()).orElse(execucao);
        // Overwrites any state, FINALIZADA included, and resets the end time to now.
        atual.setSituacao(SituacaoTarefaAssincronaExecucao.ERRO);
        // StringUtils.left returns null for a null message and the first 4000 characters of a
        // longer one; for example, a 5000-character stack trace keeps its first 4000.
        atual.setMensagemErro(StringUtils.left(mensagemErro, TAMANHO_MENSAGEM_ERRO));
        atual.setDataFim(LocalDateTime.now());
        return tarefaAssincronaExecucaoRepository.save(atual);
    }

    /**
     * Runs left processing by a stopped service can never finish; they are closed as INVALIDADA
     * so that their tasks may be started again.
     */
    @Transactional
    public void invalidarExecucoesProcessando() {
        // Every PROCESSANDO row is changed in this one transaction, so the sweep commits all of
        // the rows or none of them.
        tarefaAssincronaExecucaoRepository.findBySituacao(SituacaoTarefaAssincronaExecucao.PROCESSANDO)
                .forEach(execucao -> {
                    execucao.setSituacao(SituacaoTarefaAssincronaExecucao.INVALIDADA);
                    execucao.setDataFim(LocalDateTime.now());
                    execucao.setMensagemErro("Execução interrompida pelo reinício do serviço.");
                    tarefaAssincronaExecucaoRepository.save(execucao);
                });
    }
}
