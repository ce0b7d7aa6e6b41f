/*
 * Builds a one-step job. A step-scoped reader lists the cadastro sequences of the comunicado, the
 * processor turns each into a ComunicadoCadastroDTO, and the writer receives them 100 at a time.
 * Failures are logged through a DefaultItemFailureListener. entidade, exercicio and idComunicado
 * are required, data is optional, and any other key fails validation.
 */
package br.com.ralronex.tributos.batch.comunicado.validacaoendereco;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.ComunicadoCadastroDTO;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.item.support.ListItemReader;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Address validation of the cadastros of a comunicado (entidade, exercicio, idComunicado).
 */
@Configuration
public class ValidacaoEnderecoBatchConfig {

    @Bean
    @Qualifier("validacaoEnderecoBatchJob")
    public Job validacaoEnderecoBatchJob(JobBuilderFactory jobBuilderFactory, ValidacaoEnderecoJobListener listener,
                                         Step validacaoEnderecoStep) {
        return jobBuilderFactory.get(JobType.COMUNICADO_VALIDACAO_ENDERECOS.getTipo())
                .validator(new DefaultJobParametersValidator(new String[]{"entidade", "exercicio", "idComunicado"}, new String[]{"data"}))
                .listener(listener)
                .start(validacaoEnderecoStep)
                .build();
    }

    /**
     * Step scope lets the jobParameters expressions resolve when the step starts; the sequence
     * query runs then, once per step execution.
     */
    @Bean
    @StepScope
    public ListItemReader<Long> validacaoEnderecoBatchReader(ComunicadoCadastroRepository comunicadoCadastroRepository,
                                                             @Value("#{jobParameters['entidade']}") Long entidade,
                                                             @Value("#{jobParameters['exercicio']}") Long exercicio,
                                                             @Value("#{jobParameters['idComunicado']}") Long idComunicado) {
        // The query takes the CANCELADO situacao as an argument; the ids come back in the
        // repository's order and are handed out one per read.
        return new ListItemReader<>(comunicadoCadastroRepository.findSequencias(entidade, exercicio, idComunicado,
                SituacaoComunicadoCadastro.CANCELADO));
    }

    @Bean
    @SuppressWarnings("unchecked")
    public Step validacaoEnderecoStep(StepBuilderFactory stepBuilderFactory, ListItemReader<Long> validacaoEnderecoBatchReader,
                                      ValidacaoEnderecoBatchProcessor processor, ValidacaoEnderecoBatchWriter writer) {
        return stepBuilderFactory.get("validacaoEnderecoStep")
                .<Long, ComunicadoCadastroDTO>chunk(100)
                .reader(validacaoEnderecoBatchReader)
                .processor(processor)
                .writer(writer)
                .listener((ItemProcessListener<Long, ComunicadoCadastroDTO>) new DefaultItemFailureListener())
                .build();
    }
}
