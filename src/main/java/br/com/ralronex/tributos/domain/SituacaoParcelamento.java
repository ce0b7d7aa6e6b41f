/*
 * Lookup entity of installment-plan states with a description; toString prints both fields and
 * equality compares only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The id is the SituacaoParcelamentoEnum code.
 */
@Entity
@Table(name = "TRIBSITUACAOPARCELAMENTO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class SituacaoParcelamento implements EloEntity<Long>, Serializable {

    /**
     * No generator applies, so rows are created with the code already set as id.
     */
    @Id
    @Column(name = "situacaoparcelamento")
    private Long id;

    private String descricao;
}
