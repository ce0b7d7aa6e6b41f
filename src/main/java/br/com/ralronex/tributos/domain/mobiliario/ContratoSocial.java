/*
 * Persists one numbered version of a cadastro's articles of association and owns its partner rows
 * through a cascading list with orphan removal. getTotalPercentualSocios adds up the partners'
 * shares. merge swaps the partner list of a managed contract in place, so that flushing turns the
 * swap into inserts, updates and deletes.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A version (sequencia) of the articles of association of a mobiliário cadastro; the highest
 * sequencia is the current one.
 */
@Entity
@Table(name = "tribcontratosocial")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class ContratoSocial implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBCONTRATOSOCIAL_ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROMOBILIARIO_IDKEY")
    private CadastroMobiliario cadastroMobiliario;

    private Long sequencia;

    /**
     * This list writes TRIBCONTRATOSOCIAL_IDKEY of its rows.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "TRIBCONTRATOSOCIAL_IDKEY", nullable = false)
    private List<ContratoSocialPessoa> pessoas = new ArrayList<>();

    /**
     * Sum of the partners' percentuals; a missing percentual counts as zero.
     */
    @JsonIgnore
    public BigDecimal getTotalPercentualSocios() {
        // Example: partners at 60, 40 and one with no percentual give 100. An empty list gives
        // BigDecimal.ZERO. The result keeps the largest scale among the addends.
        return pessoas.stream()
                .map(ContratoSocialPessoa::getPercentual)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Replaces the partners with the given contract's; id, cadastro and sequencia stay. Returns
     * this instance.
     */
    public ContratoSocial merge(ContratoSocial contratoSocial) {
        // Clear and refill rather than reassign, because Hibernate tracks this managed collection
        // for orphanRemoval. Rows missing from the new list are deleted on flush, and the rows
        // added get their TRIBCONTRATOSOCIAL_IDKEY pointed at this contract.
        pessoas.clear();
        pessoas.addAll(contratoSocial.getPessoas());
        return this;
    }
}
