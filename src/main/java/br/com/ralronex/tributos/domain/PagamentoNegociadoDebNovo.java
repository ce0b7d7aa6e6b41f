/*
 * Persists one new-debit row of a PagamentoNegociado in table TRIBPGTONEGOCIADODEBITONOVO, linking
 * a destination DebitoParcela with an origin DebitoParcela, each through seven key columns. The
 * parent holds these rows in its debitosNovos list, joined on the pgtonegociado column, and its
 * to() exposes only the first row whose situacao is ABERTO.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok equals, hashCode and toString cover every field, including the two lazy DebitoParcela
 * links, so calling them reads those associations.
 */
@Entity
@Table(name = "TRIBPGTONEGOCIADODEBITONOVO")
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class PagamentoNegociadoDebNovo implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "pgtonegociadodebitonovo")
    @EloSequence(applyOnMerge = true, sequenceName = "S_TRIBPGTONEGOCIADODEBITONOVO_ID")
    private Long id;

    /**
     * Holds the parent's id in the same pgtonegociado column that PagamentoNegociado.debitosNovos
     * joins on.
     */
    private Long pgtonegociado;

    private String observacao;

    /**
     * Stored as the constant's name, so the text in each row must match a SituacaoPagNegociadoNovo
     * constant name exactly.
     */
    @Enumerated(EnumType.STRING)
    private SituacaoPagNegociadoNovo situacao;

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidadedestino", referencedColumnName = "entidade"),
            @JoinColumn(name = "exerciciodestino", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastrodestino", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeraldestino", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimentodestino", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdividadestino", referencedColumnName = "subdivida"),
            @JoinColumn(name = "parceladestino", referencedColumnName = "parcela")
    })
    private DebitoParcela debitoNovo;

    /**
     * Origin parcel, joined on the same seven-part key through the origem columns and likewise
     * left out of JSON.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidadeorigem", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicioorigem", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastroorigem", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeralorigem", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimentoorigem", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdividaorigem", referencedColumnName = "subdivida"),
            @JoinColumn(name = "parcelaorigem", referencedColumnName = "parcela")
    })
    private DebitoParcela debitoOrigem;

}
