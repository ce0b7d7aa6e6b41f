/*
 * JPA entity of table tribrespostaavulso. It inherits the field link and the answer text from
 * Resposta and adds only an id drawn from S_TRIBRESPOSTAAVULSO_ID; equality uses that id alone.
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
 * An answer to a dynamic field of an AVULSO cadastro (which owns the link column).
 */
@Entity
@Table(name = "tribrespostaavulso")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class RespostaAvulso extends Resposta implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBRESPOSTAAVULSO_ID")
    private Long id;
}
