/*
 * JPA entity of table TRIBCALCULOTRIBUTO linking a Tributo to its formula script. The transient
 * calculoBuildDTO is never persisted and is null on every freshly loaded instance. Equality and
 * toString use only the id.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.calculo.dto.CalculoBuildDTO;
import br.com.ralronex.tributos.domain.Tributo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The calculation formula of a tributo. The compiled form (calculoBuildDTO) is built once per
 * calculation run and not stored.
 */
@Entity
@Table(name = "TRIBCALCULOTRIBUTO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CalculoTributo implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

    @ManyToOne
    private Tributo tributo;

    /**
     * The formula (a Spring expression) whose value is the tributo of a cadastro; it reads the
     * cadastro (#cadastro), the calculation's exercício (#exercicio) and the cadastro's current venal
     * values (#valorVenalTerritorial, #valorVenalPredial).
     */
    private String script;

    @Transient
    private CalculoBuildDTO calculoBuildDTO;
}
