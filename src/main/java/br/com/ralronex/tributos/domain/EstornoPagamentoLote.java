/*
 * Entity grouping payment reversals made together for one entidade, with date, reason, user and
 * process references. Its items are cascaded, so saving or deleting the lote saves or deletes
 * them, and an item removed from itens is deleted.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBESTORNOPAGAMENTOLOTE")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class EstornoPagamentoLote implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence
    private Long id;

    private Long entidade;

    private LocalDate dataInclusao;

    private String motivoEstorno;

    private String usuario;

    private Long idProcesso;

    private Long exercicioProcesso;

    /**
     * Owned by EstornoPagamentoLoteItem.lote, so each item must have its lote set for the idlote
     * column to be written.
     */
    @OneToMany(mappedBy = "lote", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<EstornoPagamentoLoteItem> itens = new ArrayList<>();
}
