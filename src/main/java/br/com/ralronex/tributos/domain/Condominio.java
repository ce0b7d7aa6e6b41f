/*
 * Maps tribcondominio, tying a condominium number to its Setor through TRIBSETOR_IDKEY. The idkey
 * primary key has no sequence, so it is assigned by whoever inserts the row, and equality uses
 * only that id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A condomínio of a setor, numbered by condominio within it.
 */
@Entity
@Table(name = "tribcondominio")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Condominio implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBSETOR_IDKEY")
    private Setor setor;

    private Long condominio;
}
