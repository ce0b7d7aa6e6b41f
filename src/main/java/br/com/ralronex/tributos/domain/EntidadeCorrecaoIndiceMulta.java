/*
 * EntidadeCorrecaoIndice rows whose discriminator is MULTA, matching
 * EntidadeCorrecaoIndiceEnum.MULTA. It has no fields of its own.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("MULTA")
public class EntidadeCorrecaoIndiceMulta extends EntidadeCorrecaoIndice {
}
