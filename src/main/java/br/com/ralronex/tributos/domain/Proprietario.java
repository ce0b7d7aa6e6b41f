/*
 * Links a CadastroGeral to a Pessoa under a Vinculo, with a share percentual and the principal and
 * coResponsavelPrincipal flags, both false for new instances. The id is drawn from the named
 * sequence through EloSequence, and the pessoa's indexed fields are embedded in the search index.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.search.annotations.IndexedEmbedded;

/**
 * Owner or co-responsible of a cadastro.
 */
@Entity
@Table(name = "tribproprietario")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Proprietario implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBPROPRIETARIO_ID")
    private Long id;

    /**
     * Read-only view of TRIBCADASTROGERAL_IDKEY: the link is written by CadastroGeral.proprietarios.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY", insertable = false, updatable = false)
    private CadastroGeral cadastroGeral;

    @ManyToOne
    @IndexedEmbedded
    private Pessoa pessoa;

    @ManyToOne
    private Vinculo vinculo;

    /**
     * Stored as given; this class makes no range check.
     */
    private BigDecimal percentual;

    private Boolean principal = Boolean.FALSE;

    private Boolean coResponsavelPrincipal = Boolean.FALSE;
}
