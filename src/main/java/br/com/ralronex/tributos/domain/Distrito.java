/*
 * Maps a district of tribdistrito keyed by its string code. The code is mapped twice to the
 * distrito column: once as the writable id and once as a read-only copy.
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

/**
 * Keyed by its code as the user enters it; nothing generates it.
 */
@Entity
@Table(name = "tribdistrito")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Distrito implements EloEntity<String> {

    /**
     * The only writable mapping of the column; changing it changes the entity's identity and
     * equality.
     */
    @Id
    @Column(name = "distrito")
    private String id;

    /**
     * Read-only second view of the key, so queries can name the code as "distrito" (e.g.
     * setorLocalizacao.distrito.distrito).
     */
    @Setter(AccessLevel.NONE)
    @Column(name = "distrito", insertable = false, updatable = false)
    private String distrito;
}
