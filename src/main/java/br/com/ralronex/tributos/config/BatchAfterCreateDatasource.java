/*
 * A tenant datasource hook: each call of process logs, passes the injected JobRepository and
 * JobExplorer to BatchUtils.invalidateRunningJobs, logs again and returns the same datasource
 * unchanged. BatchConfiguration creates it only when multitenant.enabled is true, and gives it
 * lazy proxies of both beans.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.multitenant.hook.TenantAfterRegisterDataSource;
import br.com.ralronex.tributos.util.BatchUtils;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.repository.JobRepository;

@RequiredArgsConstructor
@Slf4j
public class BatchAfterCreateDatasource implements TenantAfterRegisterDataSource {

    private final JobRepository jobRepository;
    private final JobExplorer jobExplorer;

    @Override
    public DataSource process(DataSource dataSource) {
        log.info("Corrigindo status dos jobs do Spring Batch");
        BatchUtils.invalidateRunningJobs(jobRepository, jobExplorer);
        log.info("Correção dos dos jobs do Spring Batch finalizada.");
        return dataSource;
    }
}
