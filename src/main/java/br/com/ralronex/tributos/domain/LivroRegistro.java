/*
 * Maps one registro of a book with its folha, inscrição number and total. Its key,
 * LivroRegistroId, carries the book link that Livro's registros collection is mapped by.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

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
 * A registro of a dívida ativa book: where (folha) and under which number (inscrição) debts were
 * inscribed.
 */
@Entity
@Table(name = "TRIBLIVROREGISTRO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class LivroRegistro implements EloEntity<LivroRegistroId>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Equals and hashCode use only this key, so a registro should have its id set before it goes
     * into a hashed collection.
     */
    @EmbeddedId
    private LivroRegistroId id;

    private Long numeroFolha;

    private Long numeroInscricao;

    /**
     * Total of the parcela tributos inscribed under this registro (principal and acréscimos).
     */
    private BigDecimal valor = BigDecimal.ZERO;
}
