/*
 * For each sequence number read in the step, finds the person linked to that communication record,
 * classifies its address, stores the resulting situation and description on the record, and passes
 * a DTO with the same values to the writer. beforeStep must run before any call to process,
 * because it loads the entity, fiscal year and communication id from the job parameters, and every
 * lookup and update is keyed by those three values plus the sequence. Step scope gives each step
 * execution its own instance, so these fields are not shared between runs.
 */
package br.com.ralronex.tributos.batch.comunicado.validacaoendereco;

import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.ComunicadoCadastroDTO;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;
import br.com.ralronex.tributos.repository.PessoaRepository;

import com.amazonaws.jmespath.ObjectMapperSingleton;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
@RequiredArgsConstructor
public class ValidacaoEnderecoBatchProcessor implements ItemProcessor<Long, ComunicadoCadastroDTO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidacaoEnderecoBatchProcessor.class);
    private static final String LOG_PARAM = "COMUNICADOS - Validação de Endereços - ";

    /**
     * Job-parameter keys filled in beforeStep; they stay null until the step has started.
     */
    private Long entidade;
    private Long exercicio;
    private Long idComunicado;

    private StepExecution stepExecution;

    private final ComunicadoCadastroRepository comunicadoCadastroRepository;
    private final PessoaRepository pessoaRepository;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;

        LOGGER.info(LOG_PARAM + "Iniciando geração de dados");

        // requireNonNull makes a missing parameter fail the step at its start with a
        // NullPointerException, instead of failing inside the first repository call.
        entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        exercicio = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("exercicio"));
        idComunicado = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("idComunicado"));
    }

    @Override
    public ComunicadoCadastroDTO process(Long sequencia) throws Exception {
        SituacaoComunicadoCadastro situacao;
        String descricaoSituacao;

        var pessoa = pessoaRepository.findPessoaByComunicadoCadastro(entidade, exercicio, idComunicado, sequencia);
        // A missing person is not treated as an error. The record is marked PROBLEMA_NO_ENDERECO
        // with a fixed text, and the item still reaches the writer.
        if (Objects.isNull(pessoa)) {
            situacao = SituacaoComunicadoCadastro.PROBLEMA_NO_ENDERECO;
            descricaoSituacao = "Pessoa não encontrada para essa notificação";
        } else {
            // Each inconsistency is a text label. For example, ["CEP", "Número"] produces
            // "Problema End.: CEP, Número", while an empty list produces the success message.
            var inconsistencias = ComunicadoCadastro.getInconsistencias(pessoa);
            situacao = SituacaoComunicadoCadastro.validateEnderecoPorInconsistencia(inconsistencias);
            descricaoSituacao = inconsistencias.isEmpty()
                    ? "Endereço validado com sucesso!"
                    : "Problema End.: " + String.join(", ", inconsistencias);
        }
        // The per-record update is done here in the processor, within the chunk, so the writer
        // only has to recompute the communication-wide flag from the stored rows.
        comunicadoCadastroRepository.updateSituacaoNotificacao(entidade, exercicio, idComunicado, sequencia, situacao, descricaoSituacao);
        var comunicadoCadastroDTO = new ComunicadoCadastroDTO();
        comunicadoCadastroDTO.setSequencia(sequencia);
        comunicadoCadastroDTO.setSituacao(situacao);
        comunicadoCadastroDTO.setDescricaoSituacao(descricaoSituacao);
        return comunicadoCadastroDTO;
    }

    /**
     * Logs the exception message and the communication serialized as JSON, then rethrows, so the
     * failure still propagates to the step.
     */
    public void onProcessError(final Comunicado comunicado, final Exception e) throws Exception {
        LOGGER.error(LOG_PARAM + "Erro: {}\n{})", e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(comunicado));
        throw e;
    }

}
