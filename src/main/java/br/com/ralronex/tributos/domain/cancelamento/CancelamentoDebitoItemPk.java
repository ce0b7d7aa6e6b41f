/*
 * Embeddable composite key of a cancellation item: the parent cancellation, joined on its three
 * key columns, plus the cancelled DebitoParcelaTributo. An installment tributo can therefore
 * appear at most once per cancellation.
 */
package br.com.ralronex.tributos.domain.cancelamento;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Embeddable
@EqualsAndHashCode
public class CancelamentoDebitoItemPk implements Serializable {

    /**
     * Hidden from JSON to avoid looping from item to header to items. The three join columns must
     * match the entidade, exercicio and idcancelamento columns of CancelamentoDebitoPk.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "idcancelamento", referencedColumnName = "idcancelamento")})
    private CancelamentoDebito cancelamentoDebito;

    @ManyToOne
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;
}
