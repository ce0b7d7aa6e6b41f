/*
 * Maps a string-valued setting scoped to one entidade and exercicio, keyed by an assigned id. The
 * valor is always kept as text, whatever kind of value the setting holds.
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

/**
 * parametro holds a ParametroEntidadeExercicioEnum code and modulo a ModuloEnum code.
 */
@Entity
@Table(name = "TRIBPARAMETROENTIDADEEXERCICIO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class ParametroEntidadeExercicio implements EloEntity<Long>, Serializable {

    @Id
    private Long id;

    private Long entidade;

    private Long exercicio;

    private String modulo;

    private String parametro;

    private String valor;
}
