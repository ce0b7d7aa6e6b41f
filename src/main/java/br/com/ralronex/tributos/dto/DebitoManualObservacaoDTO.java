/*
 * Carries an observation text typed for a manual debit and turns it into a DebitoObservacao
 * stamped with the user and today's date.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoObservacao;

import java.time.LocalDate;

import lombok.Data;

@Data
public class DebitoManualObservacaoDTO {

    private String observacao;

    /**
     * Wraps a bare text; a null text gives a DTO whose observação is null.
     */
    public static DebitoManualObservacaoDTO of(String observacao) {
        DebitoManualObservacaoDTO dto = new DebitoManualObservacaoDTO();
        dto.setObservacao(observacao);
        return dto;
    }

    /**
     * The observation of the debit, without key; the debit numbers it.
     */
    public DebitoObservacao toEntity(String usuario) {
        DebitoObservacao debitoObservacao = new DebitoObservacao();
        debitoObservacao.setObservacao(observacao);
        debitoObservacao.setUsuario(usuario);
        // Uses the server's current date, not one from the client.
        debitoObservacao.setDataInclusao(LocalDate.now());
        return debitoObservacao;
    }
}
