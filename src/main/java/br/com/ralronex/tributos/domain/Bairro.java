/*
 * Maps a bairro with its description and the cidade it belongs to; equality rests on the id alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "bairro")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Bairro implements EloEntity<Long> {

    /**
     * The key is stored in a column named bairro rather than id, and nothing here generates it.
     */
    @Id
    @Column(name = "bairro")
    private Long id;

    private String descricao;

    @ManyToOne
    private Cidade cidade;
}
