/*
 * Plain data access for ModeloArquivo rows keyed by Long, with no custom queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ModeloArquivo;

public interface ModeloArquivoRepository extends CrudRepository<ModeloArquivo, Long> {
}
