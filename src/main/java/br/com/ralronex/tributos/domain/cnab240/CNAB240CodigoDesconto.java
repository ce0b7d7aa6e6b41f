/*
 * JPA entity for table TRIBCNAB240CODIGODESCONTO that pairs a numeric code and a description with
 * a TipoConvenio. Lombok generates the accessors, and equality and toString use only id.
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

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBCNAB240CODIGODESCONTO")
public class CNAB240CodigoDesconto implements EloEntity<Long>, Serializable {

	@Id
	@Column(name = "codigodesconto")
	@EloSequence
	private Long id;

	/**
	 * This description allows up to 100 characters, unlike the 40-character limit in the sibling
	 * classes, so a 60-character text passes here.
	 */
	@NotNull
	@Length(max = 100)
	private String descricao;

	private Long codigo;

	@ManyToOne
	@JoinColumn(name = "tipoconvenio")
	private TipoConvenio tipoConvenio;
}
