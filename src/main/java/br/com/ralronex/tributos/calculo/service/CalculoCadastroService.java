package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;

import org.springframework.stereotype.Service;

/**
 * The cadastros of a calculation with their results, debit and carnê.
 */
@Service
public class CalculoCadastroService extends CrudService<CalculoCadastro, Long> {
}
