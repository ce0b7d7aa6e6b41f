/*
 * Repairs batch metadata after an unclean shutdown. It walks every job name, then each execution
 * the explorer reports as running, then that execution's steps, and writes each change back
 * through the repository. Steps are closed before their job, and each gets a failed status and an
 * end time.
 */
package br.com.ralronex.tributos.util;

import java.util.Date;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.repository.JobRepository;

public final class BatchUtils {

    private BatchUtils() {
    }

    /**
     * Marks as failed every execution still recorded as running, with its running steps, so a
     * job left behind by a stopped server can be launched again.
     */
    public static void invalidateRunningJobs(JobRepository jobRepository, JobExplorer jobExplorer) {
        for (String jobName : jobExplorer.getJobNames()) {
            // Every execution still recorded as running is failed, whether it is alive or not, so
            // this must run only when no job is really executing against the same metadata.
            for (JobExecution jobExecution : jobExplorer.findRunningJobExecutions(jobName)) {
                for (StepExecution stepExecution : jobExecution.getStepExecutions()) {
                    if (stepExecution.getStatus().isRunning()) {
                        stepExecution.setStatus(BatchStatus.FAILED);
                        stepExecution.setExitStatus(ExitStatus.FAILED);
                        stepExecution.setEndTime(new Date());
                        jobRepository.update(stepExecution);
                    }
                }
                jobExecution.setStatus(BatchStatus.FAILED);
                jobExecution.setExitStatus(ExitStatus.FAILED.addExitDescription("Execução interrompida pela parada do servidor"));
                jobExecution.setEndTime(new Date());
                jobRepository.update(jobExecution);
            }
        }
    }
}
