/*
 * Composite key of an adjustment line: the parent adjustment, joined by idacertopagamento, plus a
 * sequence that tells its lines apart. Lombok's equals and hashCode cover both fields.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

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
public class AcertoPagamentoItemId implements Serializable {

    /**
     * Left out of JSON so that serializing an adjustment does not loop from its items back to the
     * adjustment itself.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "idacertopagamento")
    private AcertoPagamento acertoPagamento;

    private Long sequencia;
}
