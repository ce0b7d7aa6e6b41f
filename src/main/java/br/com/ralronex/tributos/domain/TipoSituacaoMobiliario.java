/*
 * JPA entity of table tribtiposituacaomobiliario, keyed by the tiposituacaomobiliario column, with
 * one flag per situation type; equality uses only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tribtiposituacaomobiliario")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class TipoSituacaoMobiliario implements EloEntity<Long> {

    @Id
    @Column(name = "tiposituacaomobiliario")
    private Long id;

    /**
     * A cadastro whose current situation has a type flagged desatualizado gets no alvará.
     */
    @Getter(AccessLevel.NONE)
    private Boolean desatualizado = Boolean.FALSE;

    /**
     * Reads the flag so that null counts as false. Lombok's getter is suppressed so that this
     * primitive-returning method is the only accessor.
     */
    public boolean isDesatualizado() {
        return Boolean.TRUE.equals(desatualizado);
    }
}
