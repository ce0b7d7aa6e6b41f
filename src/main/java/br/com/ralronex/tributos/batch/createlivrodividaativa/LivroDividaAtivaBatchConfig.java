/*
 * Defines the book-generation job. A step-scoped reader turns the JSON filter into the list of
 * debt ids to inscribe. The step hands each id to LivroDividaAtivaBatchProcessor, whose map of
 * registros to parcela tributos goes to LivroDividaAtivaBatchWriter. The job listener runs around
 * this single step. Because the chunk size is one, each debt is processed and written in its own
 * transaction before the next id is read.
 */
package br.com.ralronex.tributos.batch.createlivrodividaativa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.dto.dividaativa.FiltroGeraLivroDTO;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;
import br.com.ralronex.tributos.repository.GeraLivroRepository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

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
 * Dívida ativa book (job parameters livroId and filtro as JSON, inscricaoPorParcela "P" for one
 * registro a parcela, dataInscricao): the debts matching the filter are inscribed one at a time, so
 * each takes the registro numbers after those already in the book.
 */
@Configuration
public class LivroDividaAtivaBatchConfig {

    @Bean
    @Qualifier("livroDividaAtivaBatchJob")
    public Job livroDividaAtivaBatchJob(JobBuilderFactory jobBuilderFactory, LivroDividaAtivaJobListener listener, Step livroDividaAtivaStep) {
        // livroId and filtro are required. Because optional keys are given, the validator rejects
        // any other key, so a new parameter must be added to the second array.
        return jobBuilderFactory.get(JobType.CREATE_LIVRO_DIVIDA_ATIVA.getTipo())
                .validator(new DefaultJobParametersValidator(new String[]{"livroId", "filtro"},
                        new String[]{"inscricaoPorParcela", "dataInscricao", "data"}))
                .listener(listener)
                .start(livroDividaAtivaStep)
                .build();
    }

    /**
     * Step scope delays building this reader until the step runs, when the jobParameters
     * expressions can be resolved. The whole id list is fetched then and held in memory.
     */
    @Bean
    @StepScope
    public ListItemReader<Long> livroDividaAtivaBatchReader(GeraLivroRepository geraLivroRepository, ObjectMapper objectMapper,
                                                            @Value("#{jobParameters['filtro']}") String filtro,
                                                            @Value("#{jobParameters['inscricaoPorParcela']}") String inscricaoPorParcela)
            throws JsonProcessingException {
        // A missing inscricaoPorParcela is not equal to "P", so getFiltro receives false. A
        // malformed filtro makes readValue throw, and the step fails before anything is read.
        return new ListItemReader<>(geraLivroRepository.getDebitos(
                objectMapper.readValue(filtro, FiltroGeraLivroDTO.class).getFiltro("P".equals(inscricaoPorParcela))));
    }

    @Bean
    @SuppressWarnings("unchecked")
    public Step livroDividaAtivaStep(StepBuilderFactory stepBuilderFactory, ListItemReader<Long> livroDividaAtivaBatchReader,
                                     LivroDividaAtivaBatchProcessor processor, LivroDividaAtivaBatchWriter writer) {
        // Spring Batch processes every item of a chunk before writing any of them. A chunk larger
        // than one would therefore run the processor for the second debt before the registros of
        // the first were written.
        return stepBuilderFactory.get("livroDividaAtivaStep")
                .<Long, Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>>>chunk(1)
                .reader(livroDividaAtivaBatchReader)
                .processor(processor)
                .writer(writer)
                .listener((ItemProcessListener<Long, Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>>>) new DefaultItemFailureListener())
                .build();
    }
}
