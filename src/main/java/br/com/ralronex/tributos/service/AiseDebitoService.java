/*
 * Declares debt operations as a Spring-annotated interface. They cover debt queries by cadastro
 * parameters (plain, grouped, overdue, mobile, and open with a total), instalments by debt or by
 * parcelamento code, debt generation, paid-status checking, a yes/no check by document, and an
 * extract query. Every method is abstract, so results and behaviour on null or empty input depend
 * on the implementing bean.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.DebitosEmAbertoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.IdDebitoDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoMobileDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoParcelaMobileDTO;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.params.ExtratoParams;
import br.com.ralronex.tributos.ws.rest.dto.DebitoExtratoDTO;
import br.com.ralronex.tributos.ws.rest.dto.GerarDebitoRequestDTO;
import br.com.ralronex.tributos.ws.rest.dto.GerarDebitoResponseDTO;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface AiseDebitoService {

	List<DebitoDTO> getDebitos(CadastroGeralParams consultaDebitoDTO);

	List<DebitoDTO> getDebitosAgrupados(CadastroGeralParams consultaDebitoDTO);

	List<DebitoDTO> getDebitosAgrupadosVencidos(CadastroGeralParams consultaDebitoDTO);

	List<DebitoMobileDTO> getDebitosMobile(CadastroGeralParams consultarDebitosMobileDTO);

	List<DebitoParcelaMobileDTO> getParcelas(Long codigoDebito);

	List<DebitoParcelaMobileDTO> getParcelasParcelamento(Long codigoParcelamento);

	List<DebitoDTO> getDebitosParcelamento(Long codigoParcelamento);

	GerarDebitoResponseDTO geraDebito(GerarDebitoRequestDTO gerarDebitoRequestDTO);

	/**
	 * Takes and returns lists of the same identifier type, so callers match the returned ids
	 * against the ones they sent.
	 */
	List<IdDebitoDTO> verificarPagos(List<IdDebitoDTO> idsDebito);

	/**
	 * Returns a boxed Boolean, so a caller that unboxes it must allow for an implementation
	 * returning null.
	 */
	Boolean possuiDebitos(String documento);

	List<DebitoExtratoDTO> getExtratoDebitos(ExtratoParams params);

	DebitosEmAbertoComTotalizadorDTO getDebitosAbertosAgrupados(CadastroGeralParams p);
}
