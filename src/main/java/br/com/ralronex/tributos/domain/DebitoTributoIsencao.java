/*
 * Maps an exemption amount applied to one tax item of a debt to table TRIBDEBITORECEITAISENCAO.
 * Its key repeats the item's seven key parts, which DebitoTributo.setIsencaoId copies in, and this
 * class owns the link that DebitoTributo.isencoes reads.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Table(name = "TRIBDEBITORECEITAISENCAO")
public class DebitoTributoIsencao implements EloEntity<DebitoTributoIsencaoId>, Serializable {

    @EmbeddedId
    private DebitoTributoIsencaoId id;

    private BigDecimal valorIsencao;

    @EloSequence(sequenceName = "s05iddebitoreceitaisencao", applyOnMerge = true)
    private Long idDebitoReceitaIsencao;


    @MapsId("entidade,exercicio,divida,tipocadastro,cadastrogeral,subdivida,tributo")
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida"),
            @JoinColumn(name = "receita", referencedColumnName = "receita")
    })
    @ManyToOne
    @MetaModelIgnore
    @JsonIgnore
    private DebitoTributo tributo;

    @ManyToOne
    @JoinColumn(name = "isencao", referencedColumnName = "isencao", updatable = false, insertable = false)
    private Isencao isencao;
}
