/*
 * Keeps, for each inscribed debit parcela tributo, its values at the time of inscription and a
 * reversal flag. Its key ties the entry to both its book registro and the debit.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.SituacaoLegal;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A debit parcela tributo inscribed in a book registro, with its values at inscription. When its
 * debt was englobed, novaSubDivida is the subdívida of the englobing debt.
 */
@Entity
@Table(name = "TRIBLIVROPARCELATRIBUTO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class LivroParcelaTributo implements EloEntity<LivroParcelaTributoId>, Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private LivroParcelaTributoId id;

    private Long novaSubDivida;

    private SituacaoLegal situacaoLegal;

    /**
     * All amounts start at zero rather than null, so a new entry can be summed without null
     * checks. A setter can still put a null in.
     */
    private BigDecimal valorOriginal = BigDecimal.ZERO;

    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    /**
     * New entries start as not reversed. The full toString prints every field, including the key
     * with its registro and debit.
     */
    private Boolean estornado = Boolean.FALSE;

    private String observacao;
}
