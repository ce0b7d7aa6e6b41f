/*
 * Maps the cidade table, keyed by its cidade column and giving a city's descricao. No sequence
 * annotation is present, so ids are assigned outside this class, and equality uses only the id.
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
@Table(name = "cidade")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Cidade implements EloEntity<Long> {

    @Id
    @Column(name = "cidade")
    private Long id;

    private String descricao;
}
