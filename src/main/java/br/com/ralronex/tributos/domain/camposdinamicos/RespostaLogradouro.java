/*
 * JPA entity of table tribrespostalogradouro. It inherits the field link and the answer text from
 * Resposta and adds only an id drawn from S_TRIBRESPOSTALOGRADOURO_ID; equality uses that id
 * alone.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * An answer to a dynamic field of a LogradouroTestada (which owns the link column).
 */
@Entity
@Table(name = "tribrespostalogradouro")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class RespostaLogradouro extends Resposta implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBRESPOSTALOGRADOURO_ID")
    private Long id;
}
