/*
 * Persists a payment adjustment: when and by whom it was made, a note, whether it was reversed,
 * and its items, each pairing an origin payment with a new one. The items are saved and deleted
 * together with it.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDateTime;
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
@Table(name = "TRIBACERTOPAGAMENTO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class AcertoPagamento implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence
    private Long id;

    private LocalDateTime dataAcerto;

    private String usuario;

    private String observacao;

    /**
     * Starts false, so a new adjustment counts as not reversed until this is set.
     */
    private Boolean estornado = Boolean.FALSE;

    /**
     * The owning side is the acertoPagamento reference inside each item's embedded key, so an item
     * added here must carry this adjustment in its id; removing an item from the list deletes its
     * row.
     */
    @OneToMany(mappedBy = "id.acertoPagamento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<AcertoPagamentoItem> acertoPagamentoItemList = new ArrayList<>();
}
