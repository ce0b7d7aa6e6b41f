/*
 * Maps tribcadastrogeralisencao, one row per exemption period applied to a cadastro, pointing at
 * the Isencao kind and keeping the reason as free text. Its id comes from
 * S_TRIBCADASTROGERALISENCAO_ID through EloSequence, unlike CadastroGeralImagem, whose key is
 * supplied by the caller.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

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
 * An isenção granted to a cadastro from anoIsencao up to fimIsencao (years).
 */
@Entity
@Table(name = "tribcadastrogeralisencao")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class CadastroGeralIsencao implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBCADASTROGERALISENCAO_ID")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY")
    private CadastroGeral cadastroGeral;

    /**
     * No JoinColumn is given, so the foreign key column follows the JPA default naming for the
     * isencao field.
     */
    @ManyToOne
    private Isencao isencao;

    private Long anoIsencao;

    private Long fimIsencao;

    private String motivoIsencao;
}
