/*
 * Installment-agreement parameters: a description, the agreement kind, the payment form and the
 * report printed for it. Both references are loaded as entities through join columns, and toString
 * is limited to id and descricao so it does not walk into them.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBPARAMPARCELAMENTO")
@Getter
@Setter
@ToString(of = {"id", "descricao"})
@EqualsAndHashCode(of = "id")
public class ParamParcelamento implements EloEntity<Long>, Serializable {

    @Id
    private Long id;

    private String descricao;

    private TipoParcelamento tipo;

    @ManyToOne
    @JoinColumn(name = "formapagamento")
    private FormaPagamento formaPagamento;

    // The three join columns match RelatorioId's relatorio, modulo and tipoRelatorio and are read
    // together as one composite key, so a row with only some of them filled does not identify a
    // Relatorio.
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "relatorio", referencedColumnName = "relatorio"),
        @JoinColumn(name = "modulo", referencedColumnName = "modulo"),
        @JoinColumn(name = "tiporelatorio", referencedColumnName = "tipoRelatorio")
    })
    private Relatorio relatorio;

    private Long sequenciaEmissaoRelatorio;
}
