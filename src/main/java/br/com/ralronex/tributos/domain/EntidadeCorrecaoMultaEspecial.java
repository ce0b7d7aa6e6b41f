/*
 * Special fine rule of a correction setting for the date range held in its key, carrying a
 * periodo, percentual and percentualLimite. Equality uses the id, and toString leaves the id out,
 * so printing never touches the lazy EntidadeCorrecao.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBENTIDADECORRECAOMULTAESP")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(exclude = "id")
public class EntidadeCorrecaoMultaEspecial implements EloEntity<EntidadeCorrecaoMultaEspecialId>, Serializable {

    @EmbeddedId
    private EntidadeCorrecaoMultaEspecialId id;

    private PeriodoMultaEspecial periodo;

    private BigDecimal percentual;

    private BigDecimal percentualLimite;
}
