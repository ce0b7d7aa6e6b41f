/*
 * Builds the simulation job for one calculation from a single chunked step. The step-scoped reader
 * queries the distinct cadastro ids linked to the calculation named by the idCalculo job
 * parameter. The processor turns each id into a list of CalculoCadastro, and the writer saves
 * chunks of ten such lists. A job listener is attached to the job, and a failure listener on item
 * processing is attached to the step. Because the reader is step scoped, it is built at step start
 * with that execution's idCalculo.
 */
package br.com.ralronex.tributos.batch.simulacaocalculo;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.domain.JobType;

import java.util.List;

import javax.persistence.EntityManager;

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
 * Simulation of a calculation (idCalculo): the tributos of each of its cadastros calculated with the
 * formulas compiled once for the job.
 */
@Configuration
public class SimulacaoCalculoBatchConfig {

    @Bean
    @Qualifier("simulacaoCalculoBatchJob")
    public Job simulacaoCalculoBatchJob(JobBuilderFactory jobBuilderFactory, SimulacaoCalculoJobListener listener, Step simulacaoCalculoStep) {
        // The job name comes from the JobType tipo. The validator requires idCalculo and allows
        // only data as an optional key, so a launch with any other parameter key is rejected
        // before the step runs.
        return jobBuilderFactory.get(JobType.SIMULACAO_CALCULO.getTipo())
                .validator(new DefaultJobParametersValidator(new String[]{"idCalculo"}, new String[]{"data"}))
                .listener(listener)
                .start(simulacaoCalculoStep)
                .build();
    }

    /**
     * The cadastros (CadastroGeral ids) of the calculation.
     */
    @Bean
    @StepScope
    public ListItemReader<Long> simulacaoCalculoBatchReader(EntityManager entityManager, @Value("#{jobParameters['idCalculo']}") Long idCalculo) {
        // The whole id list is loaded in one query when the step opens. The distinct keyword turns
        // a cadastro that has rows under several dívidas into a single item, so it is processed
        // once. Ordering by id makes the items arrive in ascending cadastro order.
        return new ListItemReader<>(entityManager.createQuery("select distinct cc.cadastro.id from CalculoCadastro cc "
                + "where cc.calculo.id = :idCalculo order by cc.cadastro.id", Long.class).setParameter("idCalculo", idCalculo).getResultList());
    }

    @Bean
    @SuppressWarnings("unchecked")
    public Step simulacaoCalculoStep(StepBuilderFactory stepBuilderFactory, ListItemReader<Long> simulacaoCalculoBatchReader,
                                     SimulacaoCalculoBatchProcessor processor, SimulacaoCalculoBatchWriter writer) {
        // Ten cadastro ids are processed per transaction, but each produces a list, so one write
        // may save many more rows. The cast selects the ItemProcessListener overload of
        // listener(), so DefaultItemFailureListener is registered for processing failures.
        return stepBuilderFactory.get("simulacaoCalculoStep")
                .<Long, List<CalculoCadastro>>chunk(10)
                .reader(simulacaoCalculoBatchReader)
                .processor(processor)
                .writer(writer)
                .listener((ItemProcessListener<Long, List<CalculoCadastro>>) new DefaultItemFailureListener())
                .build();
    }
}
