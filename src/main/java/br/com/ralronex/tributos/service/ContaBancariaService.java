package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ContaBancaria;

import org.springframework.stereotype.Service;

/**
 * The entidade's bank accounts (TRIBCONTABANCARIA), by id.
 */
@Service
public class ContaBancariaService extends CrudService<ContaBancaria, Long> {
}
