/*
 * Checks a selection of open debits before a boleto is issued, and can mark each debit with
 * whether it may be issued. Both checks raise EloValidationException with a message for the user.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * The rules a set of open debits must meet to go on one boleto: one payer (a single cadastro),
 * and no debit that was itself parcelled (its parcelamento's debits are paid instead).
 */
@Service
public class ValidaEmissaoBoletoService {

    public void validaEmissaoBoleto(List<DebitoEmAbertoDTO> debitos) {
        // A payer is the pair tipoCadastro/cadastroGeral joined as text, so 1/500 and 2/500 count
        // as two cadastros; an empty list counts zero and passes.
        long cadastros = debitos.stream()
                .map(debito -> debito.getTipoCadastro() + "/" + debito.getCadastroGeral())
                .distinct()
                .count();
        if (cadastros > 1) {
            throw new EloValidationException("Os débitos selecionados são de cadastros diferentes.");
        }
        List<String> reparcelados = debitos.stream()
                .filter(debito -> Boolean.TRUE.equals(debito.getReparcelado()))
                .map(debito -> String.format("%d/%d/%d", debito.getExercicio(), debito.getDivida(), debito.getSubDivida()))
                .distinct()
                .collect(Collectors.toList());
        if (!reparcelados.isEmpty()) {
            throw new EloValidationException(String.format("Os débitos %s estão parcelados e não emitem boleto.",
                    String.join(", ", reparcelados)));
        }
    }

    /**
     * Marks each debit with whether it can go on a boleto (a debit that was itself parcelled
     * cannot); with lancarExcecao the first such debit is refused as in validaEmissaoBoleto.
     */
    public void podeEmitirBoleto(List<DebitoEmAbertoDTO> debitos, boolean lancarExcecao) {
        // Every debit is marked before any check, so the flags are already set even when the
        // validation then throws.
        debitos.forEach(debito -> debito.setEmiteBoleto(!Boolean.TRUE.equals(debito.getReparcelado())));
        if (lancarExcecao) {
            validaEmissaoBoleto(debitos);
        }
    }
}
