/*
 * Maps a link row between an imobiliário cadastro and a caução, each a many-to-one through its
 * IDKEY column. Equality goes by the generated id, so two links of the same pair stay distinct.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Caucao;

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
 * Links a caução to the imobiliário cadastro it guarantees.
 */
@Entity
@Table(name = "tribimobiliariocaucao")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class CadastroImobiliarioCaucao implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBIMOBILIARIOCAUCAO_ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROIMOBILIARIO_IDKEY")
    private CadastroImobiliario cadastroImobiliario;

    @ManyToOne
    @JoinColumn(name = "TRIBCAUCAO_IDKEY")
    private Caucao caucao;
}
