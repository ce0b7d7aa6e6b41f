/*
 * Maps a block row of TribSetorQuadra that belongs to a sector, with its approval flag, fiscal
 * code, plain district and sector codes and an optional Loteamento. DynamicInsert and
 * DynamicUpdate make Hibernate include only non-null columns on insert and only changed columns on
 * update. The sector foreign key is written through Setor.quadras, while this entity's setor
 * reference only reads it.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.SortableField;
import org.hibernate.validator.constraints.Length;

/**
 * Configuração da classe domain {@link SetorQuadra}
 *
 */
@SuppressWarnings("serial")
@Entity
@Table(name = "TribSetorQuadra")
@DynamicInsert
@DynamicUpdate
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class SetorQuadra implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idkey")
    @EloSequence(applyOnMerge = true, sequenceName = "S_TRIBSETORQUADRA_ID")
    private Long id;

    /**
     * Marked insertable = false and updatable = false because Setor.quadras writes this column.
     * Assigning setor here never changes the stored key.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TRIBSETOR_IDKEY", referencedColumnName = "idkey", insertable = false, updatable = false)
    @JsonIgnoreProperties(value = "quadras")
    @MetaModelIgnore
    private Setor setor;

    @Field(analyze = Analyze.NO)
    @Facet
    @Column
    @NotNull
    @Length(max = 20)
    @Caption("Quadra")
    @SortableField
    private String quadra;

    /**
     * Stored as text through BooleanToStringConverter. New instances start as FALSE, so the value
     * is non-null and DynamicInsert includes it on insert.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption(value = "Aprovada")
    private Boolean aprovada = Boolean.FALSE;

    @Length(max = 15)
    @Caption("Quadra Fiscal")
    private String quadraFiscal;

    /**
     * Plain code values in columns distrito and setor, held apart from the setor association and
     * kept in sync by nothing in this class.
     */
    @Column(name = "distrito")
    @Caption("Código do distrito")
    private String codigoDistrito;

    @Column(name = "setor")
    @Caption("Código do setor")
    private String codigoSetor;

    /**
     * Joined on two keys: the row's own TRIBSETOR_IDKEY, through a formula so it is read-only
     * here, and the loteamento column, each matched to the same-named column of Loteamento.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({@JoinColumnOrFormula(formula = @JoinFormula(value = "TRIBSETOR_IDKEY", referencedColumnName = "TRIBSETOR_IDKEY"))
            , @JoinColumnOrFormula(column = @JoinColumn(name = "loteamento", referencedColumnName = "loteamento"))})
    @Caption("Loteamento")
    private Loteamento loteamento;

    @Length(max = 500)
    @Caption(value = "Observação")
    private String observacao;

}
