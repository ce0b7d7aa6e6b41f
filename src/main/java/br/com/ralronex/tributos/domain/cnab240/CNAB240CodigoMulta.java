/*
 * JPA entity of table TRIBCNAB240CODIGOMULTA holding only a fine code, keyed by codigomulta with
 * its id marked for EloSequence; equality and toString use that id.
 */
package br.com.ralronex.tributos.domain.cnab240;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBCNAB240CODIGOMULTA")
public class CNAB240CodigoMulta implements EloEntity<Long>, Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "codigomulta")
	@EloSequence
	private Long id;
}
