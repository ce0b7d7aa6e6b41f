/*
 * Persists one paid Pix found during an import: the Pix identifiers txid and e2eid, the three-part
 * key of the boleto it matched, and a free-text observacao. It has no field for its parent; the
 * idintegracaopixpagolog column is written through IntegracaoPixPagoLog.detalhes.
 */
package br.com.ralronex.tributos.domain.integracaoboleto;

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
 * One paid Pix of an import run, with the boleto it settled (entidade, exercicioboleto, boleto)
 * and what happened to it.
 */
@Entity
@Table(name = "TRIBINTEGRACAOPIXPAGODETALHE")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class IntegracaoPixPagoDetalhe implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBINTEGRACAOPIXPAGODETALHE_ID", applyOnMerge = true)
    private Long id;

    private String txid;

    private String e2eid;

    /**
     * entidade, exercicioboleto and boleto are plain Longs, not an association, so nothing here
     * joins to or loads the boleto.
     */
    private Long entidade;

    private Long exercicioboleto;

    private Long boleto;

    private String observacao;
}
