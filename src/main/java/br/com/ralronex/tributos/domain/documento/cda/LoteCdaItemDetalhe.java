/*
 * Holds one debt parcel covered by a CDA item, with value, multa, juros and correção, each
 * starting at zero. getValorTotal adds the four and reads null as zero, and
 * LoteCdaItem.calculateValorTotal sums it over the item's details. JsonIgnore keeps the total out
 * of JSON.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.Optional;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A debit parcela tributo covered by a certificate of the lot, with its values at the
 * simulation's date.
 */
@Entity
@Table(name = "triblotecdaitemdetalhe")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "valor"})
public class LoteCdaItemDetalhe implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "SLOTECDAITEMDETALHE", applyOnMerge = true)
    private Long id;

    // Required and lazy; LoteCdaItem.setChildrenId sets it before saving.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idlotecdaitem", nullable = false)
    @JsonIgnore
    @MetaModelIgnore
    private LoteCdaItem item;

    @ManyToOne
    @JoinColumn(name = "iddebitoparcelareceita", nullable = false)
    private DebitoParcelaTributo parcelaTributo;

    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    @JsonIgnore
    public BigDecimal getValorTotal() {
        // Example: valor 100, multa 2, juros 1.50 and a null correção give 103.50. A setter can
        // still store null despite the zero defaults, hence zeroIfNull.
        return zeroIfNull(valor).add(zeroIfNull(valorMulta)).add(zeroIfNull(valorJuros)).add(zeroIfNull(valorCorrecao));
    }

    private static BigDecimal zeroIfNull(BigDecimal valor) {
        return Optional.ofNullable(valor).orElse(BigDecimal.ZERO);
    }
}
