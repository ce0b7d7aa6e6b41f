/*
 * Stores one front of a lot as a link to a logradouro testada. It holds no reference to its
 * cadastro: CadastroImobiliario.testadas writes the TRIBCADASTROIMOBILIARIO_IDKEY column, and a
 * Geomais merge replaces these rows wholesale.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.LogradouroTestada;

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
 * A front of the lot on a logradouro testada (section of a street along a quadra face).
 */
@Entity
@Table(name = "tribimobiliariotestada")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class CadastroImobiliarioTestada implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBIMOBILIARIOTESTADA_ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBLOGRADOUROTESTADA_IDKEY")
    private LogradouroTestada logradouroTestada;
}
