/*
 * Validation errors for debts that cannot be cancelled, built by factories that all describe the
 * debt the same way through debito.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;

/**
 * A debit that may not be cancelled; the message names it as exercício/dívida/subdívida of the
 * cadastro tipo/número.
 */
public class CancelamentoDebitoException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public CancelamentoDebitoException(String message) {
        super(message);
    }

    /**
     * Each factory wraps its own reason around debito's description: not found, in installments
     * (parcelado), or already under a certidão de dívida ativa.
     */
    public static CancelamentoDebitoException debitoNotFound(Long exercicio, Long divida, Long subDivida, Long tipoCadastro, Long cadastroGeral) {
        return new CancelamentoDebitoException(String.format("Débito %s não encontrado.",
                debito(exercicio, divida, subDivida, tipoCadastro, cadastroGeral)));
    }

    public static CancelamentoDebitoException debitoReparcelado(Long exercicio, Long divida, Long subDivida, Long tipoCadastro, Long cadastroGeral) {
        return new CancelamentoDebitoException(String.format("Débito %s está parcelado e não pode ser cancelado.",
                debito(exercicio, divida, subDivida, tipoCadastro, cadastroGeral)));
    }

    public static CancelamentoDebitoException debitoCertidaoDividaAtiva(Long exercicio, Long divida, Long subDivida, Long tipoCadastro, Long cadastroGeral) {
        return new CancelamentoDebitoException(String.format("Débito %s possui certidão de dívida ativa e não pode ser cancelado.",
                debito(exercicio, divida, subDivida, tipoCadastro, cadastroGeral)));
    }

    /**
     * For example, arguments 1, 2, 3, 4 and 5 give "1/2/3 do cadastro 4/5"; a null argument prints
     * as "null" in its place.
     */
    private static String debito(Long exercicio, Long divida, Long subDivida, Long tipoCadastro, Long cadastroGeral) {
        return String.format("%d/%d/%d do cadastro %d/%d", exercicio, divida, subDivida, tipoCadastro, cadastroGeral);
    }
}
