/*
 * Maps a deduction reason kept per entidade and exercicio in table tribmotivodesconto, linked to
 * its TipoDeducao. LivroEstornoParcelaTributo and PagamentoBoleto point at it.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribmotivodesconto")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class MotivoDeducao implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "motivodesconto")
    @EloSequence
    private Long id;

    private Long entidade;

    private Long exercicio;

    private String descricao;

    @ManyToOne
    @JoinColumn(name = "tipodeducao")
    private TipoDeducao tipoDeducao;
}
