/*
 * Exposes the inherited CrudService operations for ExercicioMes records keyed by ExercicioMesId,
 * adding no members of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ExercicioMesId;
import br.com.ralronex.tributos.domain.exerciciomes.ExercicioMes;

import org.springframework.stereotype.Service;

@Service
public class ExercicioMesService extends CrudService<ExercicioMes, ExercicioMesId> {

}
