/*
 * Base of a single-table hierarchy in TRIBENTIDADECORRECAOINDICE whose rows are told apart by the
 * indice column. EntidadeCorrecao keeps one row each for correction, interest and fine. Each row's
 * flags say in which legal situation that index applies, and incideNaSituacao reads the flag for a
 * given situation. The key shares entidade, exercicio and sequencia with the owning
 * EntidadeCorrecao.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.SituacaoLegal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DiscriminatorOptions;

/**
 * force = true makes Hibernate always add the discriminator to queries. insert = false stops it
 * from writing the column itself on insert.
 */
@DiscriminatorOptions(force = true, insert = false)
@DiscriminatorColumn(name = "indice", discriminatorType = DiscriminatorType.STRING)
@Entity
@Table(name = "TRIBENTIDADECORRECAOINDICE")
@Getter
@Setter
@ToString(exclude = "entidadeCorrecao")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class EntidadeCorrecaoIndice implements EloEntity<EntidadeCorrecaoIndiceId>, Serializable {

    @EmbeddedId
    private EntidadeCorrecaoIndiceId id;

    /**
     * Unboxed by incideNaSituacao only when their own situation is asked for, so a null flag
     * throws NullPointerException for that situation alone.
     */
    private Boolean emAberto;
    private Boolean dividaAtiva;
    private Boolean emJuizo;

    /**
     * updatable = false keeps updates from rewriting the key columns through this association.
     */
    @MapsId("entidade,exercicio,sequencia")
    @JsonIgnore
    @OneToOne(fetch = FetchType.LAZY)
    @MetaModelIgnore
    @JoinColumns({
        @JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false),
        @JoinColumn(name = "sequencia", referencedColumnName = "sequencia", updatable = false),
    })
    private EntidadeCorrecao entidadeCorrecao;

    @Override
    public EntidadeCorrecaoIndiceId getId() {
        return id;
    }

    @Override
    public void setId(EntidadeCorrecaoIndiceId id) {
        this.id = id;
    }

    /**
     * DIVIDA_ATIVA with dividaAtiva true gives true whatever the other flags hold. A null or
     * unmatched situation gives false without reading any flag.
     */
    public Boolean incideNaSituacao(SituacaoLegal situacaoLegal) {
        return (SituacaoLegal.NO_EXERCICIO.equals(situacaoLegal) && emAberto) ||
                (SituacaoLegal.DIVIDA_ATIVA.equals(situacaoLegal) && dividaAtiva) ||
                (SituacaoLegal.JUIZO.equals(situacaoLegal) && emJuizo);
    }
}
