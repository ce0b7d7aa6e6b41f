/*
 * Maps a lot division or unification with its type and, through the join table
 * tribdivisaounificacaolotecad, the imobiliário cadastros involved.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A division or unification of lots and the imobiliário cadastros it took part in.
 */
@Entity
@Table(name = "tribdivisaounificacaolote")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class DivisaoUnificacaoLote implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    private Long id;

    private TipoDivisaoUnificacaoLote tipo;

    /**
     * Owning many-to-many: adding or removing cadastros changes only join-table rows, keyed by
     * this operation's idkey and the cadastro's idkey, never the cadastro rows themselves.
     */
    @ManyToMany
    @JoinTable(name = "tribdivisaounificacaolotecad",
            joinColumns = @JoinColumn(name = "TRIBDIVISAOUNIFICACAOLOTE_IDKEY"),
            inverseJoinColumns = @JoinColumn(name = "TRIBCADASTROIMOBILIARIO_IDKEY"))
    private List<CadastroImobiliario> cadastrosImobiliarios = new ArrayList<>();
}
