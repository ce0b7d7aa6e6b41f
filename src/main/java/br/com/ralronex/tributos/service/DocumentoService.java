package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Documento;

import org.springframework.stereotype.Service;

@Service
public class DocumentoService extends CrudService<Documento, Long> {
}
