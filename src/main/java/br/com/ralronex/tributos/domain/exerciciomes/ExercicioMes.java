/*
 * Maps TRIBEXERCICIOMES, whose row is nothing but its composite key ExercicioMesId, so equality
 * and toString both reduce to that key.
 */
package br.com.ralronex.tributos.domain.exerciciomes;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.ExercicioMesId;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBEXERCICIOMES")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class ExercicioMes implements EloEntity<ExercicioMesId>, Serializable {

    @EmbeddedId
    private ExercicioMesId id;
}
