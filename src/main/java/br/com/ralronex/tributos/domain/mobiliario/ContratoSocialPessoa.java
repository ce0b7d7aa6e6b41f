/*
 * Persists one partner of a social contract: the pessoa, the share and the responsavel flag. It
 * has no field for its contract; the TRIBCONTRATOSOCIAL_IDKEY column is written through
 * ContratoSocial.pessoas.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Pessoa;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A partner in a ContratoSocial with its share; responsavel marks the partners answering for the
 * company.
 */
@Entity
@Table(name = "tribcontratosocialpessoa")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class ContratoSocialPessoa implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBCONTRATOSOCIALPESSOA_ID")
    private Long id;

    @ManyToOne
    private Pessoa pessoa;

    /**
     * May be null; the contract's total counts a null share as zero.
     */
    private BigDecimal percentual;

    /**
     * Defaults to FALSE, so a partner is not responsible until the flag is set.
     */
    private Boolean responsavel = Boolean.FALSE;
}
