/*
 * Maps the business side of a general cadastro as a joined subclass: its row in
 * tribcadastromobiliario shares the parent's id through idkey. It adds permit and opening-process
 * data, the linked services and legal representatives, and a read-only current situation that a
 * SQL formula resolves. Before every insert and update, the JPA callback refreshes this table's
 * copies of the parent's key, which the formula relies on.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.JoinFormula;
import org.hibernate.search.annotations.Indexed;

/**
 * The mobiliário (business) part of a CadastroGeral (same id).
 */
@Entity
@Table(name = "tribcadastromobiliario")
@PrimaryKeyJoinColumn(name = "idkey")
@Indexed
@Getter
@Setter
public class CadastroMobiliario extends CadastroGeral {

    /**
     * Copies of the parent's tipocadastro and cadastrogeral in this table, which native SQL joins
     * on (tribcadastromobiliario to tribmobiliariosituacao). Kept in step on every write.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @Column(name = "tipocadastro")
    private Long codigoTipoCadastro;

    /**
     * Hidden from Lombok like the field above, so only copiaChaveCadastroGeral writes it and
     * callers cannot set a value that disagrees with the parent.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @Column(name = "cadastrogeral")
    private Long codigoCadastroGeral;

    private Long exercicioProcessoAbertura;

    private Long idProcessoAbertura;

    private Long numeroAlvara;

    private Long exercicioAlvara;

    private LocalDate dataAlvara;

    private LocalDate dataValidadeAlvara;

    /**
     * The situation of the row of tribmobiliariosituacao flagged atual; read only.
     */
    @ManyToOne
    @JoinFormula("(select ms.situacaomobiliario from tribmobiliariosituacao ms"
            + " where ms.tipocadastro = tipocadastro and ms.cadastrogeral = cadastrogeral and ms.atual = 'S')")
    private SituacaoMobiliario situacaoAtual;

    /**
     * Inverse side: the list is read from rows whose cadastroMobiliario points here. Adding to it
     * saves nothing unless the CadastroMobiliarioServico itself carries the reference.
     */
    @OneToMany(mappedBy = "cadastroMobiliario")
    private List<CadastroMobiliarioServico> cadastroMobiliarioServicos = new ArrayList<>();

    /**
     * Inverse side as well; a RepresentanteLegal is linked only through its own cadastroMobiliario
     * field.
     */
    @OneToMany(mappedBy = "cadastroMobiliario")
    private List<RepresentanteLegal> representantesLegais = new ArrayList<>();

    /**
     * True when any linked service's Servico has the given exercício. exercicio must not be null,
     * because equals is called on it. A Servico with a null exercício never matches, and an empty
     * list gives false. The lazy collection needs an open persistence context.
     */
    public boolean possuiServicoNoExercicio(Long exercicio) {
        return cadastroMobiliarioServicos.stream()
                .anyMatch(cadastroMobiliarioServico -> exercicio.equals(cadastroMobiliarioServico.getServico().getExercicio()));
    }

    /**
     * Runs on both insert and update, so the copies follow any change to the parent's tipo or
     * number. A null tipo stores null; otherwise the code returned by getValue is stored.
     */
    @PrePersist
    @PreUpdate
    void copiaChaveCadastroGeral() {
        codigoTipoCadastro = getTipoCadastro() == null ? null : getTipoCadastro().getValue();
        codigoCadastroGeral = getCadastroGeral();
    }
}
