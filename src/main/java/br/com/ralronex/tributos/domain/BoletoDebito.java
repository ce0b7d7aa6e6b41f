/*
 * Maps one debit row of a boleto, keyed by the boleto's natural key plus the tributo row it pays,
 * with the principal, juros, multa, correção and desconto charged for it. The two of factories
 * build a row from an open debit or from a negotiated one, and both go through novo, which fills
 * in the key and the back-reference.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The share of one debit tributo in a boleto. The acréscimo values are computed on demand (see
 * BloquetoService.calcularAcrescimos) and not stored.
 */
@Entity
@Table(name = "TRIBBLOQUETODEBITO")
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class BoletoDebito implements EloEntity<BoletoDebitoId>, Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private BoletoDebitoId id;

    /**
     * Read-only: the three join columns are written from the embedded id, so changing this
     * reference alone changes nothing in the table. It is lazy and left out of JSON, which also
     * stops a loop back through Bloqueto.debitos.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicioBloqueto", insertable = false, updatable = false),
            @JoinColumn(name = "bloqueto", referencedColumnName = "bloqueto", insertable = false, updatable = false)
    })
    private Bloqueto boleto;

    private BigDecimal valorPrincipal = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    /**
     * Null until set; the sums in Bloqueto count null as zero.
     */
    @Transient
    private BigDecimal valorPrincipalAcrescimo;

    @Transient
    private BigDecimal valorJurosAcrescimo;

    @Transient
    private BigDecimal valorMultaAcrescimo;

    @Transient
    private BigDecimal valorCorrecaoAcrescimo;

    /**
     * The boleto must already have its number (geraCodigoBoleto), which is part of this row's key.
     */
    public static BoletoDebito of(Bloqueto boleto, DebitoParcelaTributo debitoParcelaTributo, DebitoEmAbertoDTO debito) {
        // The DTO's valor becomes the principal, and each value is copied as given, nulls
        // included.
        BoletoDebito boletoDebito = novo(boleto, debitoParcelaTributo);
        boletoDebito.setValorPrincipal(debito.getValor());
        boletoDebito.setValorJuros(debito.getValorJuros());
        boletoDebito.setValorMulta(debito.getValorMulta());
        boletoDebito.setValorCorrecao(debito.getValorCorrecao());
        boletoDebito.setValorDesconto(debito.getValorDesconto());
        return boletoDebito;
    }

    /**
     * The tributo row is referenced by its id only.
     */
    public static BoletoDebito of(Bloqueto boleto, DebitoPagamentoNegociadoDTO debito) {
        // A bare DebitoParcelaTributo holding only the id is enough for the key's join column.
        DebitoParcelaTributo debitoParcelaTributo = new DebitoParcelaTributo();
        debitoParcelaTributo.setId(debito.getIdDebitoParcelaReceita());
        BoletoDebito boletoDebito = novo(boleto, debitoParcelaTributo);
        // This path sets no desconto, so the row keeps its zero default.
        boletoDebito.setValorPrincipal(debito.getValorPrincipal());
        boletoDebito.setValorJuros(debito.getValorJuros());
        boletoDebito.setValorMulta(debito.getValorMulta());
        boletoDebito.setValorCorrecao(debito.getValorCorrecao());
        return boletoDebito;
    }

    /**
     * Copies the boleto's entidade, exercicioBloqueto and bloqueto into the key and sets the
     * back-reference, but does not add the row to the boleto's debitos; the caller has to add it
     * so the cascade saves it.
     */
    private static BoletoDebito novo(Bloqueto boleto, DebitoParcelaTributo debitoParcelaTributo) {
        BoletoDebito boletoDebito = new BoletoDebito();
        boletoDebito.setId(new BoletoDebitoId(boleto.getEntidade(), boleto.getExercicioBloqueto(), boleto.getBloqueto(),
                debitoParcelaTributo));
        boletoDebito.setBoleto(boleto);
        return boletoDebito;
    }
}
