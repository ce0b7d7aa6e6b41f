/*
 * Maps a bank file layout row by its id only. No other column is mapped, so loading one yields
 * just its key.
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
 * Layout of a bank file (remessa or retorno) of a convênio.
 */
@Entity
@Table(name = "TRIBMODELOARQUIVO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class ModeloArquivo implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is assigned, with no sequence declared. It is the only field in equals, hashCode and
     * toString.
     */
    @Id
    private Long id;
}
