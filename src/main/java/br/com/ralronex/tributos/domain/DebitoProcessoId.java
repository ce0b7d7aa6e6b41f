/*
 * Composite key of a debt process, pairing the entidade with idDebitoProcesso, which @EloSequence
 * fills from S_TRIBDEBITOPROCESSO_ID.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

/**
 * Debito.setProcessosId sets only entidade; the process number comes from its sequence.
 */
@Data
@Embeddable
public class DebitoProcessoId implements Serializable {

    private Long entidade;

    @EloSequence(sequenceName = "S_TRIBDEBITOPROCESSO_ID")
    private Long idDebitoProcesso;
}
