/*
 * Maps a daily-movement row identified by the composite MovimentacaoDiariaId, together with its
 * situacao. Equality and hashing rely only on the embedded id, so that type's own equals decides
 * identity. toString prints both fields.
 */
package br.com.ralronex.tributos.domain.movimentacaodiaria;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBMOVIMENTACAODIARIA")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class MovimentacaoDiaria implements EloEntity<MovimentacaoDiariaId>, Serializable {

    @EmbeddedId
    private MovimentacaoDiariaId id;

    private SituacaoMovimentacaoDiaria situacao;
}
