/*
 * Embeddable composite key of IndiceComposto: the FormaCorrecao join (column formacorrecao) plus
 * the period's start date. Lombok equality covers both fields.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.tributos.domain.FormaCorrecao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Embeddable
@EqualsAndHashCode
public class IndiceCompostoId implements Serializable {

    /**
     * Hidden from JSON, so serializing a key does not recurse into its forma.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "formacorrecao")
    private FormaCorrecao formaCorrecao;

    private LocalDate dataInicial;
}
