/*
 * Entity for an exemption with only its id, mapped to column isencao of table tribisencao.
 * Equality uses that id.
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
@Table(name = "tribisencao")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Isencao implements EloEntity<Long> {

    @Id
    @Column(name = "isencao")
    private Long id;

}
