/*
 * JPA entity of table TRIBPARAMETROCNAB240. Its many-to-one links point at the code tables for
 * species, acceptance, interest, fine and protest, and its numeric fields give the daily interest
 * rate and the day counts. Lombok @Data supplies the accessors, but equality and toString are
 * narrowed to the id.
 */
package br.com.ralronex.tributos.domain.cnab240;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Entidade;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * CNAB 240 settings of an entidade for one bank: the codes and values sent when a boleto is
 * registered with it.
 */
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBPARAMETROCNAB240")
public class ParametroCNAB240 implements EloEntity<Long>, Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@EloSequence
	private Long id;

	@ManyToOne
	private Entidade entidade;

	@ManyToOne
	private Banco banco;

	@ManyToOne
	private CNAB240CodigoEspecieTitulo idEspecieTitulo;

	@ManyToOne
	private CNAB240Aceite aceite;

	@ManyToOne
	private CNAB240CodigoJuros codigoJuros;

	@ManyToOne
	private CNAB240CodigoMulta codigoMulta;

	@ManyToOne
	private CNAB240CodigoProtesto codigoProtesto;

	private BigDecimal valorJurosDiaTaxa;

	private Long diasProtesto;

	private Long diasBaixaDevolucao;
}
