/*
 * Entity with only an id, mapped to column idkey of TRIBENTIDADETRIBUTACAO. Equality uses that id,
 * and toString prints it, since it is the only field.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Tax settings of an entidade, to which its documents belong.
 */
@Entity
@Table(name = "TRIBENTIDADETRIBUTACAO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class EntidadeTributacao implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "idkey")
    private Long id;
}
