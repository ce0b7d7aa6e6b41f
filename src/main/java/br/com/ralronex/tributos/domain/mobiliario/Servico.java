/*
 * Maps a catalogue row of services for an exercício, holding its code and description. No
 * generator is declared, so the id must be set before the row is persisted. Equality uses only the
 * id.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * An item of the list of services of an exercício (code servico) that a mobiliário cadastro may carry on.
 */
@Entity
@Table(name = "tribservico")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Servico implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    private Long id;

    private Long exercicio;

    private String servico;

    private String descricao;
}
