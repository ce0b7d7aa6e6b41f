/*
 * Holds the four keys of a debit group; the Lombok static of builds it field by field, and the
 * overload copies them from a DebitoManualDTO.
 */
package br.com.ralronex.tributos.params;

import br.com.ralronex.tributos.dto.DebitoManualDTO;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The debit group (cadastro, exercício, dívida) whose next subdívida is wanted.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class NextSubdividaValueParams {

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long exercicio;

    private Long divida;

    /**
     * A missing tipoCadastro becomes null instead of throwing; otherwise its value is taken. The
     * other three are copied as they are, nulls included.
     */
    public static NextSubdividaValueParams of(DebitoManualDTO debitoManualDTO) {
        return of(Objects.isNull(debitoManualDTO.getTipoCadastro()) ? null : debitoManualDTO.getTipoCadastro().getValue(),
                debitoManualDTO.getCadastroGeral(), debitoManualDTO.getExercicio(), debitoManualDTO.getDivida());
    }
}
