/*
 * Builds a collection-type bar code and digitable line for a Bloqueto. gerar validates the slip
 * identity and the model, agreement, bar-code setup, amount, due date and cedent code. It then
 * computes the nosso número and assembles the bar code with an inserted mod-10 check digit.
 * Finally it derives the digitable fields from that bar code, each block carrying its own mod-10
 * digit.
 */
package br.com.ralronex.tributos.domain;

import br.com.caelum.stella.boleto.bancos.gerador.GeradorDeDigitoPadrao;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.service.exception.CodigoBarrasException;
import br.com.ralronex.tributos.service.exception.ConvenioBoletoNotFoundException;
import br.com.ralronex.tributos.service.exception.ModeloBoletoNotFoundException;
import br.com.ralronex.tributos.service.exception.NossoNumeroException;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class NossoNumeroFebraban implements NossoNumero {

	/**
	 * Fixed first character of every generated bar code.
	 */
	public static final String INICIO_LINHADIGITAVEL_ARRECADACAO = "8";
	
	/**
	 * Both validations must run first, because getNossoNumero and getCodigoBarras dereference the
	 * model, agreement and bar-code setup they check.
	 */
	@Override
	public CodigoBarrasDTO gerar(Bloqueto boleto) {
		validaDadosNossoNumero(boleto);
		validaDadosGeracaoCodigoBarras(boleto);
		CodigoBarrasDTO dto = new CodigoBarrasDTO();
		dto.setNossoNumero(getNossoNumero(boleto));
		dto.setCodigoBarras(getCodigoBarras(boleto));
		loadCamposLinhaDigitavel(dto);
		return dto;
	}
	
	private void validaDadosNossoNumero(Bloqueto boleto) {
		if (!Optional.ofNullable(boleto.getEntidade()).isPresent()) {
			throw NossoNumeroException.entidadeNotDefined();
		}
		if (!Optional.ofNullable(boleto.getExercicioBloqueto()).isPresent()) {
			throw NossoNumeroException.exercicioBoletoNotFound();
		}
		if (!Optional.ofNullable(boleto.getBloqueto()).isPresent()) {
			throw NossoNumeroException.numeroBoletoNotFound();
		}
	}

	/**
	 * Entity, two-digit year and the slip number padded to 10 digits for DAM_SEGMENTO_9 or 14
	 * otherwise. Entity 1, exercise 2024 and slip 35 give "124" followed by "0000000035" or
	 * "00000000000035".
	 */
	private String getNossoNumero(Bloqueto boleto) {
		if (TipoCodigoBarras.DAM_SEGMENTO_9
				.equals(TipoCodigoBarras.fromValue(boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras().getValue()))) {
			return new StringBuilder().append(boleto.getEntidade().toString())
					.append(boleto.getExercicioBloqueto().toString().substring(2, 4))
					.append(StringUtils.leftPad(boleto.getBloqueto().toString(), 10, "0")).toString();
		}		
		return new StringBuilder().append(boleto.getEntidade().toString())
				.append(boleto.getExercicioBloqueto().toString().substring(2, 4))
				.append(StringUtils.leftPad(boleto.getBloqueto().toString(), 14, "0")).toString();		
	}
	
	/**
	 * Cuts the bar code at 0-11, 11-22, 22-33 and 33 to the end, appending a mod-10 digit to each
	 * block; a 44-character code gives four 12-digit fields and a 48-digit line. Campo5 is
	 * cleared, and a code shorter than 33 characters makes substring throw.
	 */
	private void loadCamposLinhaDigitavel(CodigoBarrasDTO dto) {
		dto.setCampo1(dto.getCodigoBarras().substring(0, 11).concat(geraDigitoVerificadorMod10(dto.getCodigoBarras().substring(0, 11))));	
		dto.setCampo2(dto.getCodigoBarras().substring(11, 22).concat(geraDigitoVerificadorMod10(dto.getCodigoBarras().substring(11, 22))));
		dto.setCampo3(dto.getCodigoBarras().substring(22, 33).concat(geraDigitoVerificadorMod10(dto.getCodigoBarras().substring(22, 33))));
		dto.setCampo4(dto.getCodigoBarras().substring(33).concat(geraDigitoVerificadorMod10(dto.getCodigoBarras().substring(33))));
		dto.setCampo5(null);		
		dto.setLinhaDigitavel(dto.getCampo1().concat(dto.getCampo2().concat(dto.getCampo3().concat(dto.getCampo4()))));
	}
	

	/**
	 * Assembles "8", segment, currency, an 11-digit amount, the cedent code, the due date as
	 * yyyyMMdd and the nosso número, then inserts a mod-10 digit at index 3. With one-digit
	 * segment, currency and entity and a four-digit cedent code, the 14-digit variant totals 44
	 * characters and the DAM_SEGMENTO_9 variant 40.
	 */
	private String getCodigoBarras(Bloqueto boleto) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		// The due date's toString must parse as yyyy-MM-dd; stripping the dashes turns 2024-03-15
		// into "20240315".
		final String dataVencimento = StringUtils.leftPad(LocalDate.parse(boleto.getDataVencimento().toString(), formatter).toString(), 8, "0").replaceAll("\\D", "");
		final String linhaDigitavel =
				INICIO_LINHADIGITAVEL_ARRECADACAO
		        .concat(StringUtils.leftPad(boleto.getModeloBloqueto().getCodigoBarras().getSegmento(), 1, "0"))
		        .concat(StringUtils.leftPad(boleto.getModeloBloqueto().getCodigoBarras().getMoeda(), 1, "0"))
		        .concat(StringUtils.leftPad(getValorFormatado(boleto.calculaValorBoleto()).replaceAll("\\D", ""), 11, "0"))
		        .concat(getCampoLivre(boleto))
		        .concat(dataVencimento)
		        .concat(getNossoNumero(boleto));
		final String digitoVerificador = geraDigitoVerificadorMod10(linhaDigitavel);
		return linhaDigitavel.substring(0, 3).concat(digitoVerificador).concat(linhaDigitavel.substring(3));
	}	
	
	/**
	 * Each check dereferences the objects tested before it, so the order matters; the amount must
	 * be non-null and strictly positive, and empty currency or cedent codes count as missing.
	 */
	private void validaDadosGeracaoCodigoBarras(Bloqueto boleto) {
		if (!Optional.ofNullable(boleto.getModeloBloqueto()).isPresent()) {
			throw new ModeloBoletoNotFoundException();
		}	
		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio()).isPresent()) {
			throw new ConvenioBoletoNotFoundException(boleto.getModeloBloqueto().getId());
		}		
		if (!Optional.ofNullable(boleto.getModeloBloqueto().getCodigoBarras()).isPresent()) {
			throw CodigoBarrasException.codigoBarrasNaoConfigurado(boleto.getModeloBloqueto().getId());
		}	
		if (!Optional.ofNullable(boleto.getModeloBloqueto().getCodigoBarras().getMoeda()).isPresent() 
				|| boleto.getModeloBloqueto().getCodigoBarras().getMoeda().isEmpty()) {
			throw CodigoBarrasException.moedaNotfound(boleto.getModeloBloqueto().getCodigoBarras().getId());			
		}
		if (!Optional.ofNullable(boleto.calculaValorBoleto()).isPresent()) {
			throw BoletoException.valorBoletoNotFound();
		}
		if (boleto.calculaValorBoleto().compareTo(BigDecimal.ZERO) <= 0) {
			throw BoletoException.valorBoletoDeveSerMaiorZero();
		}
		if (!Optional.ofNullable(boleto.getDataVencimento()).isPresent()) {
			throw BoletoException.dataVencimentoNotFound();
		}
		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getCodigoCedente()).isPresent()
				|| boleto.getModeloBloqueto().getConvenio().getCodigoCedente().isEmpty()) {
			throw NossoNumeroException.codigoCedenteNotFound(boleto.getModeloBloqueto().getConvenio().getId());						
		}
	}
	
	/**
	 * Delegates to Stella's standard mod-10 generator and returns the single digit as a string,
	 * creating a new generator on each call.
	 */
	public String geraDigitoVerificadorMod10(String campo) {
		GeradorDeDigitoPadrao geradorDeDigito = new GeradorDeDigitoPadrao();
		return Integer.toString(geradorDeDigito.geraDigitoMod10(campo));
	}
	
	
    /**
     * leftPad only pads, so cedent codes longer than 4 characters are kept whole and lengthen the
     * bar code.
     */
    private String getCampoLivre(Bloqueto boleto) {
    	return StringUtils.leftPad(boleto.getModeloBloqueto().getConvenio().getCodigoCedente(), 4, "0");
    }	
	
	/**
	 * Always yields exactly two decimals without grouping separators, using the default locale's
	 * decimal mark and DecimalFormat's half-even rounding.
	 */
	private String getValorFormatado(BigDecimal valor) {
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		df.setGroupingUsed(false);
		return df.format(valor);
	}
}
