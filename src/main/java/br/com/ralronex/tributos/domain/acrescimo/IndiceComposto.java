/*
 * JPA entity of table INDICECOMPOSTO that assigns one IndiceCorrecao to a period of a
 * FormaCorrecao, running from the period's first day through dataFinal. The composite key
 * IndiceCompostoId holds the forma and the start date. This class exposes both through delegating
 * accessors, so callers never handle the key object directly.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.FormaCorrecao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One period of a FormaCorrecao, keyed by the forma and the period's first day.
 */
@Entity
@Table(name = "INDICECOMPOSTO")
@Getter
@Setter
@ToString(of = {"dataFinal", "indiceCorrecao"})
@EqualsAndHashCode(of = "id")
public class IndiceComposto implements EloEntity<IndiceCompostoId>, Serializable {

    // Created eagerly so that the delegating setters work on a new instance before any key exists.
    @EmbeddedId
    private IndiceCompostoId id = new IndiceCompostoId();

    private LocalDate dataFinal;

    @ManyToOne
    @JoinColumn(name = "indicecorrecao")
    private IndiceCorrecao indiceCorrecao;

    private Boolean sobreporPeriodo = Boolean.FALSE;

    public LocalDate getDataInicial() {
        return id.getDataInicial();
    }

    public void setDataInicial(LocalDate dataInicial) {
        id.setDataInicial(dataInicial);
    }

    @JsonIgnore
    public FormaCorrecao getFormaCorrecao() {
        return id.getFormaCorrecao();
    }

    public void setFormaCorrecao(FormaCorrecao formaCorrecao) {
        // Recreates a key that setId(null) cleared before storing the forma.
        if (Objects.isNull(id)) {
            id = new IndiceCompostoId();
        }
        id.setFormaCorrecao(formaCorrecao);
    }
}
