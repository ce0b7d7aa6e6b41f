/*
 * Embeddable key whose comunicado part is a many-to-one over TRIBCOMUNICADO's entidade, exercicio
 * and idComunicado columns, so the key and the foreign key share those columns. Equality and
 * hashCode use comunicado and sequencia, leaning on Comunicado's id-based equality. toString
 * prints only sequencia, so it never prints the comunicado.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Key of a cadastro in a comunicado: the comunicado plus the cadastro's sequence in it.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = {"comunicado", "sequencia"})
@ToString(of = "sequencia")
@Embeddable
public class ComunicadoCadastroId implements Serializable {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "idComunicado", referencedColumnName = "idComunicado")
    })
    @JsonIgnoreProperties("situacao")
    private Comunicado comunicado;

    private Long sequencia;
}
