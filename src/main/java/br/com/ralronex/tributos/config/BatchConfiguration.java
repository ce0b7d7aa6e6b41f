/*
 * Wires Spring Batch to the application DataSource, with tables prefixed TRIB_ and execution
 * contexts stored as JSON by the application's ObjectMapper. The JobRepository bean is lazy, and
 * each consumer that takes it with @Lazy receives a proxy, so the repository is built only on
 * first use. The JobOperator combines launcher, repository, registry and explorer, and the
 * post-processor fills the registry with the context's Job beans. Two nested configurations split
 * on multitenant.enabled: on-premise runs may clear running jobs on context refresh, while tenant
 * runs register a datasource hook and a JPA batch configurer.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.util.BatchUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.configuration.annotation.EnableBatchProcessing;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.configuration.support.JobRegistryBeanPostProcessor;
import org.springframework.batch.core.configuration.support.MapJobRegistry;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.explore.support.JobExplorerFactoryBean;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.launch.JobOperator;
import org.springframework.batch.core.launch.support.SimpleJobLauncher;
import org.springframework.batch.core.launch.support.SimpleJobOperator;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.repository.dao.Jackson2ExecutionContextStringSerializer;
import org.springframework.batch.core.repository.support.JobRepositoryFactoryBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.batch.BatchProperties;
import org.springframework.boot.autoconfigure.batch.JpaBatchConfigurer;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.transaction.TransactionManagerCustomizers;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@EnableBatchProcessing
public class BatchConfiguration {

    @Bean
    public JobBuilderFactory jobBuilders(@Lazy JobRepository jobRepository) {
        return new JobBuilderFactory(jobRepository);
    }

    /**
     * The transaction manager is resolved by type, like the repository's, so with a single such
     * bean the steps and the repository share it.
     */
    @Bean
    public StepBuilderFactory stepBuilders(@Lazy JobRepository jobRepository, PlatformTransactionManager transactionManager) {
        return new StepBuilderFactory(jobRepository, transactionManager);
    }

    /**
     * SimpleJobLauncher hands each run to the injected TaskExecutor, so whether run returns before
     * the job ends depends on that executor; the SyncTaskExecutor of BatchTestConfig makes it
     * wait.
     */
    @Bean
    public JobLauncher jobLauncher(@Lazy JobRepository jobRepository, TaskExecutor taskExecutor) {
        SimpleJobLauncher jobLauncher = new SimpleJobLauncher();
        jobLauncher.setJobRepository(jobRepository);
        jobLauncher.setTaskExecutor(taskExecutor);
        return jobLauncher;
    }

    /**
     * The factory bean is a local object that Spring does not manage, so afterPropertiesSet must
     * be called by hand before getObject.
     */
    @Bean
    @Lazy
    public JobRepository jobRepository(ObjectMapper objectMapper, DataSource dataSource, PlatformTransactionManager txManager) throws Exception {
        final Jackson2ExecutionContextStringSerializer jackson2ExecutionContextStringSerializer = new Jackson2ExecutionContextStringSerializer();
        jackson2ExecutionContextStringSerializer.setObjectMapper(objectMapper);

        final JobRepositoryFactoryBean jobRepositoryFactoryBean = new JobRepositoryFactoryBean();
        jobRepositoryFactoryBean.setSerializer(jackson2ExecutionContextStringSerializer);
        jobRepositoryFactoryBean.setDataSource(dataSource);
        // Job creation uses READ_COMMITTED instead of the factory's default of SERIALIZABLE.
        jobRepositoryFactoryBean.setIsolationLevelForCreate("ISOLATION_READ_COMMITTED");
        jobRepositoryFactoryBean.setTransactionManager(txManager);
        // The prefix must equal the one in jobExplorer, or the explorer would read tables the
        // repository never writes.
        jobRepositoryFactoryBean.setTablePrefix("TRIB_");
        jobRepositoryFactoryBean.afterPropertiesSet();
        return jobRepositoryFactoryBean.getObject();
    }

    /**
     * Uses the same datasource, prefix and Jackson serializer as the repository, so the explorer
     * can read the contexts the repository stores; afterPropertiesSet is again required before
     * getObject.
     */
    @Bean
    public JobExplorer jobExplorer(ObjectMapper objectMapper, DataSource dataSource) throws Exception {

        JobExplorerFactoryBean factoryBean = new JobExplorerFactoryBean();
        final Jackson2ExecutionContextStringSerializer jackson2ExecutionContextStringSerializer = new Jackson2ExecutionContextStringSerializer();
        jackson2ExecutionContextStringSerializer.setObjectMapper(objectMapper);

        factoryBean.setDataSource(dataSource);
        factoryBean.setSerializer(jackson2ExecutionContextStringSerializer);
        factoryBean.setTablePrefix("TRIB_");
        factoryBean.afterPropertiesSet();
        return factoryBean.getObject();
    }

    @Bean
    public JobOperator jobOperator(JobLauncher jobLauncher, @Lazy JobRepository jobRepository, JobRegistry jobRegistry, JobExplorer jobExplorer) {
        SimpleJobOperator operator = new SimpleJobOperator();
        operator.setJobLauncher(jobLauncher);
        operator.setJobRepository(jobRepository);
        operator.setJobRegistry(jobRegistry);
        operator.setJobExplorer(jobExplorer);
        return operator;
    }

    /**
     * Registers each Job bean of the context into jobRegistry, which lets the operator find jobs
     * by name.
     */
    @Bean
    public JobRegistryBeanPostProcessor jobRegistryBeanPostProcessor(JobRegistry jobRegistry) {
        JobRegistryBeanPostProcessor jobRegistryBeanPostProcessor = new JobRegistryBeanPostProcessor();
        jobRegistryBeanPostProcessor.setJobRegistry(jobRegistry);
        return jobRegistryBeanPostProcessor;
    }

    @Bean
    public JobRegistry jobRegistry() {
        return new MapJobRegistry();
    }

    /**
     * Active when multitenant.enabled is false or absent; a value such as "yes" matches neither
     * this class nor BatchTenantConfiguration, so both stay off.
     */
    @Configuration
    @ConditionalOnProperty(value = "multitenant.enabled", havingValue = "false", matchIfMissing = true)
    public static class BatchOnPremiseConfiguration {

        /**
         * Created only when ralronex.batch.stop-running-jobs-on-start=true. It runs on every
         * ContextRefreshedEvent, not only the first.
         */
        @Bean
        @ConditionalOnProperty(value = "ralronex.batch.stop-running-jobs-on-start", havingValue = "true")
        public ApplicationListener<ContextRefreshedEvent> invalidateRunningJobsListener(JobRepository jobRepository, JobExplorer jobExplorer) {
            return event -> BatchUtils.invalidateRunningJobs(jobRepository, jobExplorer);
        }
    }

    @Configuration
    @EnableAsync
    @ConditionalOnProperty(value = "multitenant.enabled", havingValue = "true")
    public static class BatchTenantConfiguration {

        /**
         * Both arguments are lazy proxies, so building the hook does not force the repository or
         * explorer to exist.
         */
        @Bean
        public BatchAfterCreateDatasource batchAfterCreateDatasource(@Lazy JobRepository jobRepository, @Lazy JobExplorer jobExplorer) {
            return new BatchAfterCreateDatasource(jobRepository, jobExplorer);
        }

        // força utilizar implementação específica para multitenant
        @Bean
        @Lazy
        public JpaBatchConfigurer batchConfigurer(BatchProperties properties,
                                                  DataSource dataSource,
                                                  ObjectProvider<TransactionManagerCustomizers> transactionManagerCustomizers,
                                                  EntityManagerFactory entityManagerFactory) {
            // getIfAvailable yields null when no TransactionManagerCustomizers bean exists, and
            // that null is passed on.
            return new MultiTenantJpaBatchConfigurer(properties, dataSource, transactionManagerCustomizers.getIfAvailable(), entityManagerFactory);
        }

        /**
         * Adds no behavior: it only forwards to JpaBatchConfigurer's protected constructor, which
         * code outside that package can reach only through a subclass.
         */
        public static class MultiTenantJpaBatchConfigurer extends JpaBatchConfigurer {
            protected MultiTenantJpaBatchConfigurer(BatchProperties properties, DataSource dataSource,
                                                    TransactionManagerCustomizers transactionManagerCustomizers,
                                                    EntityManagerFactory entityManagerFactory) {
                super(properties, dataSource, transactionManagerCustomizers, entityManagerFactory);
            }
        }
    }

}
