/*
 * Under the test profile, supplies a repository, a launcher and an executor that make job runs
 * synchronous and allow them inside an enclosing transaction. The repository matches
 * BatchConfiguration's in serializer, datasource and TRIB_ prefix, but it is neither lazy nor set
 * to READ_COMMITTED. The launcher runs each job on the SyncTaskExecutor defined here, so run
 * returns only after the job has finished.
 */
package br.com.ralronex.tributos.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.sql.DataSource;

import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.launch.support.SimpleJobLauncher;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.repository.dao.Jackson2ExecutionContextStringSerializer;
import org.springframework.batch.core.repository.support.JobRepositoryFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.task.SyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@Profile(value = "test")
public class BatchTestConfig {

    @Bean
    public JobRepository jobRepository(ObjectMapper objectMapper, DataSource dataSource, PlatformTransactionManager txManager) throws Exception {
        final Jackson2ExecutionContextStringSerializer jackson2ExecutionContextStringSerializer = new Jackson2ExecutionContextStringSerializer();
        jackson2ExecutionContextStringSerializer.setObjectMapper(objectMapper);

        final JobRepositoryFactoryBean jobRepositoryFactoryBean = new JobRepositoryFactoryBean();
        jobRepositoryFactoryBean.setSerializer(jackson2ExecutionContextStringSerializer);
        jobRepositoryFactoryBean.setDataSource(dataSource);
        // Turns off the check that rejects creating a job execution while a transaction is already
        // active, so a test inside a transaction can launch jobs.
        jobRepositoryFactoryBean.setValidateTransactionState(Boolean.FALSE);
        jobRepositoryFactoryBean.setTransactionManager(txManager);
        jobRepositoryFactoryBean.setTablePrefix("TRIB_");
        // The factory is not a Spring-managed bean, so afterPropertiesSet must run before
        // getObject.
        jobRepositoryFactoryBean.afterPropertiesSet();
        return jobRepositoryFactoryBean.getObject();
    }

    @Bean
    public JobLauncher jobLauncher(JobRepository jobRepository, TaskExecutor taskExecutor) {
        SimpleJobLauncher jobLauncher = new SimpleJobLauncher();
        jobLauncher.setJobRepository(jobRepository);
        jobLauncher.setTaskExecutor(taskExecutor);
        return jobLauncher;
    }

    @Bean
    public TaskExecutor taskExecutor() {
        return new SyncTaskExecutor();
    }

}
