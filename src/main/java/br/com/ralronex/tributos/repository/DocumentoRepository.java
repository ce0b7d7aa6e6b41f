/*
 * Reads Documento records and computes the next number for a new document.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Documento;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * findProximoNumero returns max + 1, or 1 through coalesce when the entidade, exercício and type
 * have no document. With documents 1 to 7 it returns 8. Two transactions reading at the same time
 * get the same number unless something serializes them, such as the lock of
 * DocumentoTipoRepository.findAndLockById.
 */
public interface DocumentoRepository extends CrudRepository<Documento, Long> {

    /**
     * Documents are numbered from 1 within entidade, exercise and type.
     */
    @Query("select coalesce(max(d.documento), 0) + 1 from Documento d"
            + " where d.entidade = :entidade and d.exercicio = :exercicio and d.tipoDocumento = :tipoDocumento")
    Long findProximoNumero(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                           @Param("tipoDocumento") Long tipoDocumento);
}
