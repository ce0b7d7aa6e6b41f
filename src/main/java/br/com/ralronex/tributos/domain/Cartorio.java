/*
 * JPA entity for table CARTORIO with a single Long key in column idCartorio, tied by @EloSequence
 * to the sequence S05IDCARTORIO. numeroCartorio maps column cartorio and is separate from the key.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "CARTORIO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class Cartorio implements EloEntity<Long>, Serializable {

	@Id
	@EloSequence(sequenceName = "S05IDCARTORIO")
	@Column(name = "idCartorio")
	private Long id;

	@Column(name = "cartorio")
	private Long numeroCartorio;

	private String tipoCartorio;

	@Length(max = 60)
	private String descricao;

}
