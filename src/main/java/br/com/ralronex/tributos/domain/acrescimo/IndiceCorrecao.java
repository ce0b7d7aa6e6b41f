/*
 * JPA entity of table INDICECORRECAO holding a correction index and its dated values, which are
 * linked back through ValorIndice.indiceCorrecao. Both lookups scan the in-memory valores list, so
 * the lazy collection is loaded on first use.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A correction index and its monthly values.
 */
@Entity
@Table(name = "INDICECORRECAO")
@Getter
@Setter
@ToString(of = {"id", "descricao"})
@EqualsAndHashCode(of = "id")
public class IndiceCorrecao implements EloEntity<Long>, Serializable {

    @Id
    private Long id;

    private String descricao;

    // The inverse side, hidden from JSON; the join column belongs to ValorIndice.indiceCorrecao.
    @JsonIgnore
    @OneToMany(mappedBy = "indiceCorrecao")
    private List<ValorIndice> valores = new ArrayList<>();

    /**
     * The value of the month of the given date, or null.
     */
    public ValorIndice getValorIndiceByData(LocalDate data) {
        // Matches by year and month only. For 2024-03-17, any value dated in March 2024 qualifies;
        // if there are several, the first in list order wins.
        YearMonth mes = YearMonth.from(data);
        return valores.stream().filter(valor -> YearMonth.from(valor.getData()).equals(mes)).findFirst().orElse(null);
    }

    /**
     * The latest value dated on or before the given date, or null.
     */
    public ValorIndice getUltimoValorIndiceByData(LocalDate data) {
        // Values dated after the given date are dropped first, and the latest remaining date wins.
        return valores.stream().filter(valor -> !valor.getData().isAfter(data))
                .max(Comparator.comparing(ValorIndice::getData)).orElse(null);
    }
}
