/*
 * Maps TRIBCONTENCIOSODEBITO, one debt in a contencioso. Its key is the contencioso id plus
 * entidade, exercicio, cadastro type and number, guia and subdivida, and it also holds the
 * internal idDebito and its situation. The parcels list is joined on all seven key columns and
 * cascades with orphan removal, so removing a parcel from the list deletes it.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The parcels carry this debit's key in their own id, so the collection never writes it.
 */
@Entity
@Table(name = "TRIBCONTENCIOSODEBITO")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class ContenciosoDebito implements EloEntity<ContenciosoDebitoID>, Serializable {

    @EmbeddedId
    private ContenciosoDebitoID id;

    private Long idDebito;

    private SituacaoContenciosoDebito situacao;

    /**
     * In each pair, name is the column in the parcel table and referencedColumnName the column in
     * this debt's table. Both tables use the same column names for the shared key, so the join
     * matches parcels whose first seven key columns equal this debt's key. Renaming a key column
     * in either embeddable breaks this mapping.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumns({
            @JoinColumn(name = "idcontencioso", referencedColumnName = "idContencioso", insertable = false, updatable = false),
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro", insertable = false, updatable = false),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral", insertable = false, updatable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida", insertable = false, updatable = false)})
    private List<ContenciosoDebitoParcela> parcelas = new ArrayList<>();
}
