package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;

import org.springframework.stereotype.Service;

/**
 * Cadastros mobiliários (businesses).
 */
@Service
public class CadastroMobiliarioService extends CrudService<CadastroMobiliario, Long> {
}
