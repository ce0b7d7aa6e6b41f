/*
 * JPA entity of table tribvinculo, keyed by the vinculo column, recording whether a binding kind
 * is PRINCIPAL or CORESPONSAVEL; equality uses only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * How a Proprietario is bound to a cadastro (id 1 is the principal owner).
 */
@Entity
@Table(name = "tribvinculo")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Vinculo implements EloEntity<Long> {

    @Id
    @Column(name = "vinculo")
    private Long id;

    private TipoVinculo tipoVinculo;
}
