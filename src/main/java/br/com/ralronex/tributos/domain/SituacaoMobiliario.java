/*
 * Maps business-registry situation codes from tribsituacaomobiliario, each tied to a
 * TipoSituacaoMobiliario. The id is assigned by hand and drives equality.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@ToString(of = { "id", "descricao", "tipoSituacaoMobiliario" })
@EqualsAndHashCode(of = "id")
@Table(name = "tribsituacaomobiliario")
public class SituacaoMobiliario implements EloEntity<Long> {

    @Id
    @Caption(value = "Situação Mobiliário")
    @Column(name = "situacaomobiliario")
    private Long id;

    @Column(length = 100)
    @NotNull
    @Caption(value = "Descrição")
    private String descricao;

    // Fetched eagerly by JPA default. The bare JoinColumn takes the default name: field name, an
    // underscore, then the referenced key column.
    @ManyToOne
    @JoinColumn
    private TipoSituacaoMobiliario tipoSituacaoMobiliario;

}
