/*
 * JPA entity for table TRIBCNAB240CODBAIXADEVOLUCAO that stores a numeric code and its description
 * for one TipoConvenio. Lombok generates the accessors, and equals, hashCode and toString use only
 * id.
 */
package br.com.ralronex.tributos.domain.cnab240;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.TipoConvenio;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Equality is by id alone, so two unsaved instances whose ids are both null compare equal.
 * Changing id after adding an instance to a HashSet also leaves it in the wrong hash bucket.
 */
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBCNAB240CODBAIXADEVOLUCAO")
public class CNAB240CodigoBaixaDevolucao implements EloEntity<Long>, Serializable {

	@Id
	@Column(name = "codigobaixadevolucao")
	@EloSequence
	private Long id;

	@NotNull
	@Length(max = 40)
	private String descricao;

	private Long codigo;

	@ManyToOne
	@JoinColumn(name = "tipoconvenio")
	private TipoConvenio tipoConvenio;
}
