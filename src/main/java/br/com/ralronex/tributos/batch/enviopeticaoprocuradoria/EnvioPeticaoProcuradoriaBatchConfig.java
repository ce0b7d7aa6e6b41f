/*
 * Defines the job that sends a lot's petitions to the Procuradoria. A step-scoped JPQL reader
 * lists the lot's document ids, EnvioPeticaoProcuradoriaBatchProcessor turns each id into a
 * Documento, and EnvioPeticaoProcuradoriaBatchWriter saves it. With chunks of one, each petition
 * commits on its own, so a failure leaves the petitions handled before it saved.
 */
package br.com.ralronex.tributos.batch.enviopeticaoprocuradoria;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.Documento;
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
 * Sending of the petitions of a lot (idLote) to the Procuradoria, for the envio idEnvioLotePeticao;
 * petitions already sent are skipped.
 */
@Configuration
public class EnvioPeticaoProcuradoriaBatchConfig {

    @Bean
    @Qualifier("envioPeticaoProcuradoriaBatchJob")
    public Job envioPeticaoProcuradoriaBatchJob(JobBuilderFactory jobBuilderFactory, EnvioPeticaoProcuradoriaJobListener listener,
                                                Step envioPeticaoProcuradoriaStep) {
        // Both ids are required. data is the only optional key, so the validator rejects any other
        // parameter.
        return jobBuilderFactory.get(JobType.ENVIA_LOTE_PETICAO_PROCURADORIA.getTipo())
                .validator(new DefaultJobParametersValidator(new String[]{"idLote", "idEnvioLotePeticao"}, new String[]{"data"}))
                .listener(listener)
                .start(envioPeticaoProcuradoriaStep)
                .build();
    }

    /**
     * The petitions (documents) of the lot's items, in the lot's order.
     */
    @Bean
    @StepScope
    public ListItemReader<Long> envioPeticaoProcuradoriaBatchReader(EntityManager entityManager,
                                                                    @Value("#{jobParameters['idLote']}") Long idLote) {
        // The query runs once, when the step starts. An unknown idLote gives an empty list, so the
        // step reads and writes nothing. Items added to the lot afterwards are not picked up by
        // this run.
        List<Long> peticoes = entityManager.createQuery("select i.documento.id from LotePeticaoItem i where i.lote.id = :idLote "
                + "order by i.sequencia", Long.class).setParameter("idLote", idLote).getResultList();
        return new ListItemReader<>(peticoes);
    }

    @Bean
    @SuppressWarnings("unchecked")
    public Step envioPeticaoProcuradoriaStep(StepBuilderFactory stepBuilderFactory, ListItemReader<Long> envioPeticaoProcuradoriaBatchReader,
                                             EnvioPeticaoProcuradoriaBatchProcessor processor, EnvioPeticaoProcuradoriaBatchWriter writer) {
        // The cast to ItemProcessListener of Long and Documento selects the typed listener
        // overload. The cast is unchecked, which is why the method suppresses that warning.
        return stepBuilderFactory.get("envioPeticaoProcuradoriaStep")
                .<Long, Documento>chunk(1)
                .reader(envioPeticaoProcuradoriaBatchReader)
                .processor(processor)
                .writer(writer)
                .listener((ItemProcessListener<Long, Documento>) new DefaultItemFailureListener())
                .build();
    }
}
