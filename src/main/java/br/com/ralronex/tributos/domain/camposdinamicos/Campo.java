/*
 * JPA entity of table tribcampo, with ids from S_TRIBCAMPO_ID, describing one dynamic field: its
 * identifier, label, type, allowed alternatives and dependent-field validations. Both lists live
 * in their own collection tables keyed by TRIBCAMPO_IDKEY, and they are saved and removed together
 * with the field.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A dynamic field of a GrupoCampo; identificador is unique within the funcionalidade.
 */
@Entity
@Table(name = "tribcampo")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Campo implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBCAMPO_ID")
    private Long id;

    /**
     * Owning side of GrupoCampo.campos. It is ignored in JSON, so serializing a group does not
     * loop through its fields back to the group.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "TRIBGRUPOCAMPO_IDKEY")
    private GrupoCampo grupoCampo;

    private String identificador;

    private String descricao;

    /**
     * Stored by name, so renaming a TipoCampo constant would no longer match existing rows.
     */
    @Enumerated(EnumType.STRING)
    private TipoCampo tipo;

    /**
     * Choices of a MULTIPLA_ESCOLHA field.
     */
    @ElementCollection
    @CollectionTable(name = "tribcampoalternativa", joinColumns = @JoinColumn(name = "TRIBCAMPO_IDKEY"))
    @Column(name = "alternativa")
    private List<String> alternativas = new ArrayList<>();

    @ElementCollection
    @CollectionTable(name = "tribcampovalidacao", joinColumns = @JoinColumn(name = "TRIBCAMPO_IDKEY"))
    private List<CampoValidacao> validacoes = new ArrayList<>();
}
