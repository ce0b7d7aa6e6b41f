/*
 * Spring service for Caucao entities keyed by Long, relying wholly on CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Caucao;

import org.springframework.stereotype.Service;

@Service
public class CaucaoService extends CrudService<Caucao, Long> {
}
