/*
 * JPA entity for table RHCBO whose key is column SEQUENCIACBO, drawn from the sequence S01RHCBO
 * through @EloSequence. The numeric cbo field is separate from the key. An optional link to
 * ConfiguracaoAtividade joins on IDCONFIGURACAOATIVIDADE. Lombok generates the getters and
 * setters.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "RHCBO")
@EqualsAndHashCode(of = "id")
public class Cbo implements EloEntity<Long> {

    @Id
    @Caption("Sequencia CBO")
    @Column(name = "SEQUENCIACBO")
    @EloSequence(sequenceName = "S01RHCBO")
    private Long id;

    private Long cbo;

    @Column(length = 1)
    @Caption("Tipo")
    private String tipo;

    @Column(length = 150)
    @Caption("Descrição")
    private String descricao;

    @Column(length = 1000)
    @Caption("Atividade")
    private String atividade;

    private LocalDate dataCadastro;

    private LocalDate dataAlteracao;

    @ManyToOne
    @JoinColumn(name = "IDCONFIGURACAOATIVIDADE", referencedColumnName = "IDCONFIGURACAOATIVIDADE")
    private ConfiguracaoAtividade configuracaoAtividade;

    /**
     * Defaults to TRUE, so a new instance is active unless set otherwise, and it is stored through
     * BooleanToStringConverter.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Ativo")
    private Boolean ativo = Boolean.TRUE;

}
