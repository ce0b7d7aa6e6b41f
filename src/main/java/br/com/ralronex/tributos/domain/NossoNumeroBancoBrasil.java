/*
 * Builds the Banco do Brasil nosso número, bar code and digitable line for a Bloqueto. gerar
 * validates the slip, derives the nosso número from entity, year and slip number, and passes it
 * with a BancoDoBrasil bank to getNovoBoleto. It then copies the resulting boleto's digits-only
 * digitable line and its bar code into a CodigoBarrasDTO, prefixes the agreement number for
 * seven-position agreements, and splits the line into five fields.
 */
package br.com.ralronex.tributos.domain;

import br.com.caelum.stella.boleto.Boleto;
import br.com.caelum.stella.boleto.bancos.BancoDoBrasil;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.service.exception.NossoNumeroException;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class NossoNumeroBancoBrasil implements NossoNumero {

	/**
	 * Concatenates the entity, the third and fourth characters of the exercise (2024 gives "24")
	 * and the slip number zero-padded to 7 digits for seven-position agreements or 14 otherwise.
	 * Entity 1, exercise 2024 and slip 35 yield "1240000035". leftPad never truncates, so longer
	 * values keep their full length, and the exercise needs at least four characters.
	 */
	private String getNossoNumero(Bloqueto boleto) {
		if (TipoCodigoBarras.BOLETO_BANCARIO_BB_CONVENIO_7_POSICOES
				.equals(TipoCodigoBarras.fromValue(boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras().getValue()))) {
			return StringUtils.leftPad(boleto.getEntidade().toString(), 1, "0")
					.concat(boleto.getExercicioBloqueto().toString().substring(2, 4))
					.concat(StringUtils.leftPad(boleto.getBloqueto().toString(), 7, "0"));
		}
		return StringUtils.leftPad(boleto.getEntidade().toString(), 1, "0")
				.concat(boleto.getExercicioBloqueto().toString().substring(2, 4))
				.concat(StringUtils.leftPad(boleto.getBloqueto().toString(), 14, "0"));
		
	}	
	
	@Override
	public CodigoBarrasDTO gerar(Bloqueto boleto) {
		validaDadosNossoNumero(boleto);
		CodigoBarrasDTO dto = new CodigoBarrasDTO();
		dto.setNossoNumero(getNossoNumero(boleto));
		// The boleto is built from the number before getNossoNumeroFormatado adds the agreement
		// prefix, so that prefix only appears in the DTO.
		Boleto novoBoleto = getNovoBoleto(boleto, new BancoDoBrasil(), dto.getNossoNumero());
		dto.setLinhaDigitavel(novoBoleto.getLinhaDigitavel().replaceAll("\\D", ""));
		getNossoNumeroFormatado(boleto.getModeloBloqueto().getConvenio().getNumeroConvenio(), boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras(), dto);
		dto.setCodigoBarras(novoBoleto.getCodigoDeBarras());			
		loadCamposLinhaDigitavel(dto);
		return dto;
	}

	
	/**
	 * Checks run parent before child because each later check dereferences the objects tested
	 * earlier; an empty agreement number or wallet is rejected like a null one.
	 */
	private void validaDadosNossoNumero(Bloqueto boleto) {
		if (!Optional.ofNullable(boleto.getModeloBloqueto()).isPresent()) {
			throw NossoNumeroException.modeloBoletoNotFound();
		}
		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio()).isPresent()) {
			throw NossoNumeroException.convenioNotFound(boleto.getModeloBloqueto().getId());
		}
		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getBanco()).isPresent()) {
			throw NossoNumeroException.bancoNotFound(boleto.getModeloBloqueto().getConvenio().getId());
		}
		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getNumeroConvenio()).isPresent() 
				|| boleto.getModeloBloqueto().getConvenio().getNumeroConvenio().isEmpty()) {
			throw NossoNumeroException.numeroConvenioNotFound(boleto.getModeloBloqueto().getConvenio().getId());
		}
		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getCarteira()).isPresent() 
				|| boleto.getModeloBloqueto().getConvenio().getCarteira().isEmpty()) {
			throw NossoNumeroException.carteiraNotFound(boleto.getModeloBloqueto().getConvenio().getId());
		}
		if (!Optional.ofNullable(boleto.getDataEmissao()).isPresent()) {
			throw NossoNumeroException.dataEmissaoNotFound();
		}
		if (!Optional.ofNullable(boleto.getDataVencimento()).isPresent()) {
			throw BoletoException.dataVencimentoNotFound();
		}
	}
	
	/**
	 * Splits the 47-digit line into fields of 10, 11, 11, 1 and 14 characters; a shorter line
	 * makes substring throw.
	 */
	private void loadCamposLinhaDigitavel(CodigoBarrasDTO dto) {
		dto.setCampo1(dto.getLinhaDigitavel().substring(0, 10));
		dto.setCampo2(dto.getLinhaDigitavel().substring(10, 21));
		dto.setCampo3(dto.getLinhaDigitavel().substring(21, 32));
		dto.setCampo4(dto.getLinhaDigitavel().substring(32, 33));
		dto.setCampo5(dto.getLinhaDigitavel().substring(33, 47));
	}	

	/**
	 * Only seven-position agreements change the DTO: agreement 123 turns "1240000035" into
	 * "00001231240000035".
	 */
	private void getNossoNumeroFormatado(String numeroConvenio, TipoCodigoBarras tipoCodigoBarras, CodigoBarrasDTO dto) {
		if (tipoCodigoBarras.equals(TipoCodigoBarras.BOLETO_BANCARIO_BB_CONVENIO_7_POSICOES)){
			dto.setNossoNumero(StringUtils.leftPad(numeroConvenio, 7, "0").concat(dto.getNossoNumero()));
		}
	}
}
