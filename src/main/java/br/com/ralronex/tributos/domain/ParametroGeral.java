/*
 * Maps a setting not scoped by entidade or exercicio, with modulo, parametro and a text valor. The
 * id comes from an @EloSequence given without a sequence name.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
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
 * parametro holds a ParametroGeralEnum code and modulo a ModuloEnum code.
 */
@Entity
@Table(name = "TRIBPARAMETROGERAL")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class ParametroGeral implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence
    private Long id;

    private String modulo;

    private String parametro;

    private String valor;
}
