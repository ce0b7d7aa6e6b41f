/*
 * JPA entity of table VALORINDICE: one dated value of an IndiceCorrecao. It owns the
 * indicecorrecao join column that IndiceCorrecao.valores maps back to.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "VALORINDICE")
@Getter
@Setter
@ToString(of = {"data", "valor"})
@EqualsAndHashCode(of = "id")
public class ValorIndice implements EloEntity<Long>, Serializable {

    @Id
    private Long id;

    // Ignored in JSON, so writing a value does not cycle back through its index's list of values.
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "indicecorrecao")
    private IndiceCorrecao indiceCorrecao;

    private LocalDate data;

    private BigDecimal valor;
}
