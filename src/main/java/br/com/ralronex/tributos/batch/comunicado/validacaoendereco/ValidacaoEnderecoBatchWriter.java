/*
 * Does not persist the items it receives; the processor already updated each record. Once per
 * chunk, it recomputes whether every notification of the communication has been validated, stores
 * that flag on the communication, and flushes. beforeStep loads the same three job parameters the
 * processor uses and must run before write.
 */
package br.com.ralronex.tributos.batch.comunicado.validacaoendereco;

import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.dto.ComunicadoCadastroDTO;
import br.com.ralronex.tributos.repository.ComunicadoRepository;
import br.com.ralronex.tributos.service.ComunicadoService;

import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class ValidacaoEnderecoBatchWriter implements ItemWriter<ComunicadoCadastroDTO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidacaoEnderecoBatchWriter.class);

    private StepExecution stepExecution;

    private final EntityManager entityManager;
    private final ComunicadoRepository comunicadoRepository;
    private final ComunicadoService comunicadoService;

    /**
     * Keys of the communication, taken from the job parameters in beforeStep; null until the step
     * starts.
     */
    private Long entidade;
    private Long exercicio;
    private Long idComunicado;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;

        entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        exercicio = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("exercicio"));
        idComunicado = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("idComunicado"));
    }

    @Override
    public void write(List<? extends ComunicadoCadastroDTO> items) throws Exception {
        // Runs once per chunk, regardless of which items are in it. The answer from
        // areAllNotificacoesValidadas is passed straight into setValidacaoComunicado, so the value
        // written by the last chunk is the one that remains.
        comunicadoRepository.setValidacaoComunicado(entidade, exercicio, idComunicado,
                comunicadoRepository.areAllNotificacoesValidadas(entidade, exercicio, idComunicado));

        // Sends the EntityManager's pending changes to the database inside the chunk transaction,
        // before it commits.
        entityManager.flush();
    }

    /**
     * Logs a running total, computed as the step's read count plus the size of this chunk,
     * together with the job execution id.
     */
    @AfterWrite
    public void afterWrite(List<? extends ComunicadoCadastro> items) {
        LOGGER.info("COMUNICADOS - Validação de Endereços - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getReadCount() + items.size(), stepExecution.getJobExecution().getId());
    }
}
