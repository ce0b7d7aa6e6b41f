/*
 * EntidadeCorrecaoIndice rows whose discriminator is CORRECAO, matching
 * EntidadeCorrecaoIndiceEnum.CORRECAO. It has no fields of its own.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("CORRECAO")
public class EntidadeCorrecaoIndiceCorrecao extends EntidadeCorrecaoIndice {
}
