/*
 * Maps one item of a taxpayer credit with its launched and reversed amounts. It is keyed by its
 * own id and tied to its parent credit through the parent's three key columns.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBCREDITOCONTRIBUINTEITEM")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CreditoContribuinteItem implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idcreditocontribuinteitem")
    private Long id;

    /**
     * Owning side of the link. Unlike the parent's own joins, these columns are writable, so
     * setting creditoContribuinte stores the parent's entidade, exercicio and creditoContribuinte
     * in this row. Loaded lazily and kept out of JSON, so serializing an item does not load the
     * credit.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "creditoContribuinte", referencedColumnName = "creditoContribuinte")})
    private CreditoContribuinte creditoContribuinte;

    private BigDecimal valorLancado;

    private BigDecimal valorEstornado;
}
