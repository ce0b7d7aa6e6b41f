/*
 * JPA entity for table TRIBCNAB240ESPECIETITULO that describes a kind of title, with a required
 * numeric especieTitulo, an optional code, a TipoConvenio and a text idEspecie.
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
@Table(name = "TRIBCNAB240ESPECIETITULO")
public class CNAB240CodigoEspecieTitulo implements EloEntity<Long>, Serializable {

	/**
	 * The primary key lives in column idespecietitulo, not in the column named id.
	 */
	@Id
	@Column(name = "idespecietitulo")
	@EloSequence
	private Long id;

	@NotNull
	@Length(max = 40)
	private String descricao;

	@NotNull
	private Long especieTitulo;

	private Long codigo;

	@ManyToOne
	@JoinColumn(name = "tipoconvenio")
	private TipoConvenio tipoConvenio;

	/**
	 * The column literally named id holds this String and is not the primary key. Mixing it up
	 * with the id field maps the wrong value.
	 */
	@Column(name = "id")
	private String idEspecie;

}
