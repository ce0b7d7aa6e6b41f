/*
 * Stores one generic front of a lot that names only a logradouro, through the default join column.
 * Like the testadas, CadastroImobiliario.testadasGenericas writes its cadastro column, and a
 * Geomais merge replaces the whole list.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Logradouro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A front of the lot given by the logradouro only, used instead of the testada sections when the
 * UTILIZA_TESTADA_GENERICA parameter is on.
 */
@Entity
@Table(name = "tribimobiliariotestadagenerica")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class ImobiliarioTestadaGenerica implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBIMOBILIARIOTESTADAGENERI")
    private Long id;

    @ManyToOne
    private Logradouro logradouro;
}
