/*
 * Lookup entity holding only its id, with a fixed serialVersionUID; toString prints the id and
 * equality compares it alone.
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
 * Kind of bank convênio, to which the CNAB 240 codes belong.
 */
@Entity
@Table(name = "TRIBTIPOCONVENIO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class TipoConvenio implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No generator applies, so a new row needs its id set by the caller.
     */
    @Id
    @Column(name = "tipoconvenio")
    private Long id;
}
