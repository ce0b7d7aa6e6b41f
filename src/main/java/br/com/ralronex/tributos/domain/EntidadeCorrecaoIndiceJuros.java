/*
 * EntidadeCorrecaoIndice rows whose discriminator is JUROS, matching
 * EntidadeCorrecaoIndiceEnum.JUROS. It has no fields of its own.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("JUROS")
public class EntidadeCorrecaoIndiceJuros extends EntidadeCorrecaoIndice {
}
