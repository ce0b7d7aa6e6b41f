/*
 * Validation errors for manually generating a debt; each factory formats the ids or names that
 * identify what is missing, duplicated or inconsistent.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.math.BigDecimal;

public class GeracaoDebitoManualException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public GeracaoDebitoManualException(String message) {
        super(message);
    }

    public static GeracaoDebitoManualException formaCorrecaoNotFound(Long formaCorrecao) {
        return new GeracaoDebitoManualException(String.format("Forma de correção %d não encontrada.", formaCorrecao));
    }

    public static GeracaoDebitoManualException dividaNotFound(Long entidade, Long exercicio, Long divida) {
        return new GeracaoDebitoManualException(String.format(
                "Dívida %d não encontrada para a entidade %d e o exercício %d.", divida, entidade, exercicio));
    }

    /**
     * tipoCadastro is printed through its toString via %s.
     */
    public static GeracaoDebitoManualException tipoCadastroInvalido(TipoCadastro tipoCadastro) {
        return new GeracaoDebitoManualException(String.format(
                "Tipo de cadastro %s não permite a geração deste débito.", tipoCadastro));
    }

    public static GeracaoDebitoManualException cadastroNotFound(Long tipoCadastro, Long cadastroGeral) {
        return new GeracaoDebitoManualException(String.format("Cadastro %d/%d não encontrado.", tipoCadastro, cadastroGeral));
    }

    /**
     * debito must not be null, because its id is read to build the message.
     */
    public static GeracaoDebitoManualException tributoNaoExisteNoDebito(String tributo, Debito debito) {
        return new GeracaoDebitoManualException(String.format("Tributo %s não existe no débito %d.", tributo, debito.getId()));
    }

    public static GeracaoDebitoManualException parcelaNotFound(Long parcela) {
        return new GeracaoDebitoManualException(String.format("Parcela %d não encontrada.", parcela));
    }

    public static GeracaoDebitoManualException tributoDuplicado(String tributo) {
        return new GeracaoDebitoManualException(String.format("Tributo %s informado mais de uma vez.", tributo));
    }

    /**
     * BigDecimal values are printed with two decimals, rounding half up and using the default
     * locale's decimal separator, so 100.125 shows as 100.13 or 100,13. The message lists parcelas
     * before tributos, the reverse of the parameter order.
     */
    public static GeracaoDebitoManualException valorParcelaDifereTributo(BigDecimal valorTributos, BigDecimal valorParcelas) {
        return new GeracaoDebitoManualException(String.format(
                "O valor total das parcelas %.2f difere do valor total dos tributos %.2f.", valorParcelas, valorTributos));
    }

    public static GeracaoDebitoManualException tributoSemValor() {
        return new GeracaoDebitoManualException("O débito não possui valor e a dívida não permite lançar valor zero.");
    }

    public static GeracaoDebitoManualException tributoSemRelacaoDivida(String tributo, Long divida) {
        return new GeracaoDebitoManualException(String.format("Tributo %s não está relacionado à dívida %d.", tributo, divida));
    }
}
