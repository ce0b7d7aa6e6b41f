/*
 * JPA entity for table TRIBFORMAPAGAMENTO describing a payment method by type, description, issue
 * order and an automatic debit code, with equality on id only.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBFORMAPAGAMENTO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class FormaPagamento implements EloEntity<Long>, Serializable {
	@Id
	@EloSequence
	@Column(name = "FORMAPAGAMENTO")
	private Long id;

	@Caption("Ordem emissão")
	private Long ordemEmissao;

	@Caption("Código débito automático")
	private Long codigoDebitoAutomatico;

	/**
	 * Only the type and description are validated as required; the order and debit code may be
	 * null.
	 */
	@Caption("Tipo forma pagamento")
	@NotNull(message = "O tipo de pagamento é obrigatório")
	private TipoFormaPagamento tipoFormaPagamento;

	@Caption("Descrição")
	@Length(max = 50)
	@NotNull(message = "A descrição é obrigatória")
	private String descricao;
}
