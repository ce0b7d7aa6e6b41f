/*
 * Maps a bank agency row that holds only its id and the agency number.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBAGENCIA")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class Agencia implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No sequence is attached, so the id must be set before the row is saved.
     */
    @Id
    private Long id;

    /**
     * The agency number as the bank writes it.
     */
    private String agencia;
}
