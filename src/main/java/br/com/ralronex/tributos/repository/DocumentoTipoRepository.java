/*
 * Accesses DocumentoTipo records, including a read that takes a pessimistic write lock on the row.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DocumentoTipo;

import java.util.Optional;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * findAndLockById holds its lock only inside an active transaction, and other lockers of the same
 * type wait until it ends.
 */
public interface DocumentoTipoRepository extends CrudRepository<DocumentoTipo, Long> {

    /**
     * Locks the type's row until the transaction ends, so that documents of the type are numbered
     * one at a time.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    @Query("select t from DocumentoTipo t where t.id = :id")
    Optional<DocumentoTipo> findAndLockById(@Param("id") Long id);
}
