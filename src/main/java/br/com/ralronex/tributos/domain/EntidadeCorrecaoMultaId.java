/*
 * Composite key of a fine: the EntidadeCorrecao, joined through entidade, exercicio and sequencia,
 * plus a multa number. Lombok equals and hashCode compare both fields, so one correction holds one
 * row per multa number.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Embeddable
@EqualsAndHashCode
public class EntidadeCorrecaoMultaId implements Serializable {

    /**
     * Lazy and left out of JSON, so a serialized key shows only multa.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "sequencia", referencedColumnName = "sequencia")})
    private EntidadeCorrecao entidadeCorrecao;

    private Long multa;
}
