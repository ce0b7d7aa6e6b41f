/*
 * Lookup entity mapped to tribtipocaucao that exposes only its id; equality compares the id alone.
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

@Entity
@Table(name = "tribtipocaucao")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class TipoCaucao implements EloEntity<Long> {

    /**
     * No generator applies, so a new row needs its id set by the caller.
     */
    @Id
    @Column(name = "tipocaucao")
    private Long id;

}
