/*
 * Maps a sector from table tribsetor as a JPA entity that Hibernate Search also indexes, linking
 * it up to one Distrito and down to its SetorQuadra rows. Equality, hash code and toString use id
 * alone, so two unsaved sectors with null ids compare equal.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.SortableField;
import org.hibernate.validator.constraints.Length;

/**
 * Configuração da classe domain {@link Setor}
 *
 */
@Entity
@Table(name = "tribsetor")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class Setor implements EloEntity<Long> {

    /**
     * Key drawn from sequence S_TRIBSETOR_ID, with the applyOnMerge flag set so the sequence
     * setting also covers merges.
     */
    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBSETOR_ID", applyOnMerge = true)
    private Long id;

    /**
     * Indexed without analysis so facets and sorting work on the exact code. updatable = false
     * stops later updates from changing it once inserted.
     */
    @Field(analyze = Analyze.NO)
    @Facet
    @Length(max = 15)
    @Column(name = "setor", updatable = false)
    @SortableField
    private String setor;

    @Field
    @Length(max = 30)
    private String apelido;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "distrito")
    @MetaModelIgnore
    @JsonIgnoreProperties(value = "setores")
    private Distrito distrito;

    /**
     * This side owns the link through column TRIBSETOR_IDKEY in the quadra table. Persist, merge
     * and refresh cascade to the quadras, but remove does not. The list is final, so it can be
     * changed but never replaced, and it is left out of JSON.
     */
    @JsonIgnore
    @MetaModelIgnore
    @OneToMany(cascade = {CascadeType.PERSIST, CascadeType.REFRESH, CascadeType.MERGE}, fetch = FetchType.LAZY)
    @JoinColumn(name = "TRIBSETOR_IDKEY", updatable = false, nullable = false)
    @Caption(value = "Quadras")
    private final List<SetorQuadra> quadras = new ArrayList<>();

}
