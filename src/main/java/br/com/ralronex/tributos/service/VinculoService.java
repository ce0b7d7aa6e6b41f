package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Vinculo;

import org.springframework.stereotype.Service;

@Service
public class VinculoService extends CrudService<Vinculo, Long> {
}
