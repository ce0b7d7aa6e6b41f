/*
 * Validation errors raised while building a boleto's nosso número, one factory per missing piece.
 * The pieces are the model, a model's convênio, a convênio's bank, number, carteira or cedente
 * code, and the boleto's issue date, entity, exercise, number or linha digitável.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;

/**
 * The nosso número of a boleto could not be generated because a datum it needs is missing.
 */
public class NossoNumeroException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    /**
     * The no-argument form carries a generic message. The model-id and convênio factories add the
     * id whose configuration is missing, and the others use fixed text.
     */
    public NossoNumeroException() {
        this("Não foi possível gerar o nosso número do boleto.");
    }

    public NossoNumeroException(String message) {
        super(message);
    }

    public static NossoNumeroException modeloBoletoNotFound() {
        return new NossoNumeroException("Modelo de boleto não informado para gerar o nosso número.");
    }

    public static NossoNumeroException convenioNotFound(Long idModeloBoleto) {
        return new NossoNumeroException(String.format("Convênio não configurado no modelo de boleto %d.", idModeloBoleto));
    }

    public static NossoNumeroException bancoNotFound(Long idConvenio) {
        return new NossoNumeroException(String.format("Banco não configurado no convênio %d.", idConvenio));
    }

    public static NossoNumeroException numeroConvenioNotFound(Long idConvenio) {
        return new NossoNumeroException(String.format("Número do convênio não configurado no convênio %d.", idConvenio));
    }

    public static NossoNumeroException carteiraNotFound(Long idConvenio) {
        return new NossoNumeroException(String.format("Carteira não configurada no convênio %d.", idConvenio));
    }

    public static NossoNumeroException codigoCedenteNotFound(Long idConvenio) {
        return new NossoNumeroException(String.format("Código do cedente não configurado no convênio %d.", idConvenio));
    }

    public static NossoNumeroException dataEmissaoNotFound() {
        return new NossoNumeroException("Data de emissão do boleto não informada.");
    }

    public static NossoNumeroException entidadeNotDefined() {
        return new NossoNumeroException("Entidade do boleto não informada.");
    }

    public static NossoNumeroException exercicioBoletoNotFound() {
        return new NossoNumeroException("Exercício do boleto não informado.");
    }

    public static NossoNumeroException numeroBoletoNotFound() {
        return new NossoNumeroException("Número do boleto não informado.");
    }

    /**
     * Unlike the other factories, this one reports a failure to build the linha digitável rather
     * than a missing field.
     */
    public static NossoNumeroException linhaDigitavelNotFound() {
        return new NossoNumeroException("Não foi possível gerar a linha digitável do boleto.");
    }
}
