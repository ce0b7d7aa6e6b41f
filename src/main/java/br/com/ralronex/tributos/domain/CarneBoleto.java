/*
 * JPA link entity for table TRIBCARNEBLOQUETO, joining one Carne to one Bloqueto under the
 * composite CarneBoletoId. The key columns also serve as the join columns to both parents. As a
 * result neither association writes anything, and what a row points at is decided only by the
 * values in its id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

@Entity
@Table(name = "TRIBCARNEBLOQUETO")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = { "id" })
public class CarneBoleto implements EloEntity<CarneBoletoId>, Serializable {

	@EmbeddedId
	private CarneBoletoId id;

	// Ignored by Jackson so serializing a Carne does not loop back through its boletos into the
	// same Carne again.
	@JsonIgnore
	@MetaModelIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		// The entidade, exercicio and carne columns are already written through the embedded id,
		// so this mapping must be read-only to avoid mapping the same column twice as writable.
		@JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
		@JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
		@JoinColumn(name = "carne", referencedColumnName = "carne", insertable = false, updatable = false)
	})
	private Carne carne;

	// Formula joins match this row's entidade, exercicio and bloqueto columns to Bloqueto's
	// entidade, exercicioBloqueto and bloqueto. Formulas are never written, so setBoleto alone
	// changes nothing stored.
	@ManyToOne
	@JoinColumnsOrFormulas(value = {
		@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
		@JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicioBloqueto")),
		@JoinColumnOrFormula(formula = @JoinFormula(value = "bloqueto", referencedColumnName = "bloqueto"))
	})
	private Bloqueto boleto;

	// No-argument constructor that JPA needs to instantiate rows.
	public CarneBoleto() {
	}

	public CarneBoleto(CarneBoletoId id) {
		this.id = id;
	}
}
