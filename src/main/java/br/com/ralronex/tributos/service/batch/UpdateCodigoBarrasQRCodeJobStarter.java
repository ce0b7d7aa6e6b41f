/*
 * Starts the batch job that updates boleto barcodes and QR codes. The JobExplorer is first asked
 * for running executions under the job name held by JobType. Only when there are none is the
 * injected job handed to the JobLauncher, with a fresh timestamp parameter. The JobExecution of
 * that launch goes back to the caller.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

import java.util.Date;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Launches the update of the barcode/QR code of the Itaú boletos; one run at a time.
 */
@Service
public class UpdateCodigoBarrasQRCodeJobStarter {

    private final JobLauncher jobLauncher;

    private final JobExplorer jobExplorer;

    /**
     * Bound by bean name, because the context holds several Job beans and each starter qualifies
     * its own.
     */
    private final Job updateCodigoBarrasQRCodeBatchJob;

    public UpdateCodigoBarrasQRCodeJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer,
            @Qualifier(value = "updateCodigoBarrasQRCodeBatchJob") Job updateCodigoBarrasQRCodeBatchJob) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.updateCodigoBarrasQRCodeBatchJob = updateCodigoBarrasQRCodeBatchJob;
    }

    public JobExecution startJob() throws JobParametersInvalidException, JobExecutionAlreadyRunningException,
            JobRestartException, JobInstanceAlreadyCompleteException {
        // The lookup uses the name from JobType, so that name must equal the name the injected job
        // is registered under, or this check never finds a running execution.
        if (!jobExplorer.findRunningJobExecutions(JobType.ATUALIZACAO_CODIGO_BARRAS_QRCODE_ITAU.getTipo()).isEmpty()) {
            // Raised as a validation error, so the caller gets a readable message instead of a
            // batch launch exception.
            throw new EloValidationException("A atualização de código de barras dos boletos já está em processamento.");
        }
        // The timestamp makes every launch a new job instance.
        return jobLauncher.run(updateCodigoBarrasQRCodeBatchJob, new JobParametersBuilder().addDate("data", new Date()).toJobParameters());
    }
}
