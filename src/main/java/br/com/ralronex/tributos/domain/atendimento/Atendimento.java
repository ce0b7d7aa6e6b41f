/*
 * JPA entity of table tribatendimento, with ids from sequence S_TRIBATENDIMENTO_ID. It links one
 * attendance to a CadastroGeral and times it by start and end instants.
 */
package br.com.ralronex.tributos.domain.atendimento;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.CadastroGeral;

import java.time.LocalDateTime;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A desk attendance of a taxpayer about one cadastro. It is open while horarioFim is null.
 */
@Entity
@Table(name = "tribatendimento")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Atendimento implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBATENDIMENTO_ID")
    private Long id;

    /**
     * AtendimentoHistorico copies this reference when it is constructed, so a later change here
     * leaves earlier history entries unchanged.
     */
    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY")
    private CadastroGeral cadastroGeral;

    /**
     * Id (sub of the token) of the user attending.
     */
    private UUID atendente;

    private LocalDateTime horarioInicio;

    private LocalDateTime horarioFim;
}
