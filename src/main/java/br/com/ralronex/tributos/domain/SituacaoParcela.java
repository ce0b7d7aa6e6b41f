/*
 * Maps instalment situations from tribsituacaoparcela, classifying each with a TipoSituacaoParcela
 * and an optional TipoDeducao. The helper methods answer status questions from that type.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "tribsituacaoparcela")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class SituacaoParcela implements EloEntity<Long>, Serializable {

	@Id
	@Column(name = "situacaoparcela")
	@EloSequence
	private Long id;

	@Length(max = 100)
	private String descricao;
	private TipoSituacaoParcela tipoSituacaoParcela;
	@ManyToOne
	private TipoDeducao tipoDeducao;
	@Length(max = 20)
	private String descricaoAbreviada;
	@Length(max = 5)
	private String sigla;

	/**
	 * Delegates to the type, so it throws NullPointerException when tipoSituacaoParcela is null;
	 * isValid checks that first.
	 */
	public Boolean isAberto() {
		return this.tipoSituacaoParcela.isAberto();
	}

	public Boolean isPago() {
		// Null-safe: returns false when no type is set.
		return TipoSituacaoParcela.PAGO.equals(tipoSituacaoParcela);
	}

	/**
	 * True only when both id and type are present, which isAberto needs.
	 */
	public Boolean isValid() {
		return Objects.nonNull(id) && Objects.nonNull(tipoSituacaoParcela);
	}

}
