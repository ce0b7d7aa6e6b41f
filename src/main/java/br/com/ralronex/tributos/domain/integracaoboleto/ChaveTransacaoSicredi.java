/*
 * Stores a transaction key per convênio, with its expiry both parsed and in the bank's own text,
 * so a caller can compare expiracao with the current time before reusing the key. toString shows
 * only id and expiry.
 */
package br.com.ralronex.tributos.domain.integracaoboleto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Convenio;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A transaction key obtained from the bank's login, reused for the convênio until it expires.
 */
@Entity
@Table(name = "TRIBCHAVETRANSACAOSICREDI")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "expiracao"})
public class ChaveTransacaoSicredi implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCHAVETRANSACAOSICREDI_ID", applyOnMerge = true)
    private Long id;

    // The key itself, which toString leaves out so that logging the entity never prints it.
    private String chave;

    private LocalDateTime expiracao;

    /**
     * The expiry as the bank sent it.
     */
    private String expiracaoStr;

    @ManyToOne
    private Convenio convenio;
}
