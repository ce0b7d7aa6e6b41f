/*
 * JPA entity of table tribatendimentohistorico, with ids from S_TRIBATENDIMENTOHISTORICO_ID, that
 * snapshots the cadastro of an Atendimento. The convenience constructor fills every field except
 * the id, which it leaves null. The no-args constructor is the one JPA uses.
 */
package br.com.ralronex.tributos.domain.atendimento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.CadastroGeral;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Records which cadastro an atendimento was on at each save.
 */
@Entity
@Table(name = "tribatendimentohistorico")
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
public class AtendimentoHistorico implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBATENDIMENTOHISTORICO_ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBATENDIMENTO_IDKEY")
    private Atendimento atendimento;

    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY")
    private CadastroGeral cadastroGeral;

    private LocalDateTime data;

    /**
     * An unsaved entry for the atendimento's current cadastro, stamped now.
     */
    public AtendimentoHistorico(Atendimento atendimento) {
        this.atendimento = atendimento;
        // Copies the reference at construction time, so a later cadastro change on the atendimento
        // leaves this entry pointing at the old one. A null atendimento throws
        // NullPointerException here.
        this.cadastroGeral = atendimento.getCadastroGeral();
        this.data = LocalDateTime.now();
    }
}
