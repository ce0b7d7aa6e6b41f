/*
 * Carries two counts back from a revalidation of a lot's taxpayers; both are boxed and stay null
 * when built with the no-argument constructor.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Outcome of revalidating the taxpayers' data of a lot: how many people named by its items are
 * valid and how many are not.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ValidacaoDadosContribuintesDTO {

    private Long quantidadeValidos;

    private Long quantidadeInvalidos;
}
