/*
 * JPA entity of table TRIBCANCELAMENTODEBITO: a debt cancellation keyed by entidade, exercício and
 * number. It records the date, the user and whether the cancellation was made by tributo, and it
 * owns its items.
 */
package br.com.ralronex.tributos.domain.cancelamento;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBCANCELAMENTODEBITO")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class CancelamentoDebito implements EloEntity<CancelamentoDebitoPk>, Serializable {

    @EmbeddedId
    private CancelamentoDebitoPk id;

    private LocalDate dataCancelamento;

    private String usuario;

    private Boolean porTributo;

    /**
     * Items point back through the cancelamentoDebito inside their composite key, so each must
     * reference this header before saving. All operations cascade, and dropped items are deleted.
     */
    @OneToMany(mappedBy = "id.cancelamentoDebito", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<CancelamentoDebitoItem> itens = new ArrayList<>();
}
