/*
 * Read-only JPA view of Spring Batch job executions, exposing only the id and status of
 * TRIB_JOB_EXECUTION. @Immutable stops Hibernate from issuing updates for it. @Synchronize makes
 * Hibernate flush pending changes to that table before querying the subselect. The static factory
 * builds a detached reference from a live JobExecution, for use as an association value.
 */
package br.com.ralronex.tributos.domain.batch;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Subselect;
import org.hibernate.annotations.Synchronize;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;

/**
 * A Spring Batch job execution, read from the batch tables (prefix TRIB_), which only Spring
 * Batch creates and writes. Entities keep a link to the execution that produced them. Mapped on a
 * subselect so that Hibernate's schema generation leaves the table to the batch schema script.
 */
@Entity
@Immutable
@Subselect("select JOB_EXECUTION_ID, STATUS from TRIB_JOB_EXECUTION")
@Synchronize("TRIB_JOB_EXECUTION")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class BatchJobExecution implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "JOB_EXECUTION_ID")
    private Long id;

    @Enumerated(EnumType.STRING)
    @Column(name = "STATUS", insertable = false, updatable = false)
    private BatchStatus status;

    /**
     * A reference to the given execution, to be set on the entity the job works on.
     */
    public static BatchJobExecution of(JobExecution jobExecution) {
        BatchJobExecution batchJobExecution = new BatchJobExecution();
        batchJobExecution.setId(jobExecution.getId());
        batchJobExecution.setStatus(jobExecution.getStatus());
        return batchJobExecution;
    }
}
