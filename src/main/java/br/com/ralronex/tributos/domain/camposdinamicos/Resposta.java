/*
 * A mapped superclass, not an entity: each subclass places the TRIBCAMPO_IDKEY join column and the
 * resposta text column in its own table.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

/**
 * The answer given to a dynamic field; a MULTIPLA_ESCOLHA field is answered with one of its
 * alternatives.
 */
@MappedSuperclass
@Getter
@Setter
public abstract class Resposta {

    @ManyToOne
    @JoinColumn(name = "TRIBCAMPO_IDKEY")
    private Campo campo;

    private String resposta;
}
