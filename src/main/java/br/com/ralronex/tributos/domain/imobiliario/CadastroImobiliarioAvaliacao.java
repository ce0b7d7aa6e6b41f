/*
 * Stores one valuation row of a cadastro, which refers to the cadastro by number and type as plain
 * longs rather than through an association. fromGeracaoDebito builds one from a calculation's
 * result. It leaves informadoManual at its FALSE default, and the ITBI and condomínio values stay
 * null.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A valuation (valor venal) of an imobiliário cadastro; the one with the highest sequencia is the
 * current one. Read by native SQL, which names these columns.
 */
@Entity
@Table(name = "tribimobiliarioavaliacao")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class CadastroImobiliarioAvaliacao implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBIMOBILIARIOAVALIACAO_ID")
    private Long id;

    /**
     * Numeric value of the cadastro's type, taken through getValue() as in fromGeracaoDebito.
     */
    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long sequencia;

    private LocalDate dataAvaliacao;

    private Boolean informadoManual = Boolean.FALSE;

    private BigDecimal valorVenalTerritorial;

    private BigDecimal valorVenalPredial;

    private BigDecimal valorVenalCondominio;

    private BigDecimal valorVenalTerritorialItbi;

    private BigDecimal valorVenalPredialItbi;

    /**
     * A new valuation of the cadastro with the venal values its calculation found, dated the
     * calculation's launch date; its sequencia is set when saved.
     */
    public static CadastroImobiliarioAvaliacao fromGeracaoDebito(CalculoCadastro calculoCadastro, BigDecimal valorPredial,
                                                                 BigDecimal valorTerritorial) {
        CadastroImobiliarioAvaliacao avaliacao = new CadastroImobiliarioAvaliacao();
        // If the calculation's cadastro, that cadastro's type or the calculation itself is null,
        // this chain throws NullPointerException; a null launch date just leaves dataAvaliacao
        // null.
        avaliacao.setTipoCadastro(calculoCadastro.getCadastro().getTipoCadastro().getValue());
        avaliacao.setCadastroGeral(calculoCadastro.getCadastro().getCadastroGeral());
        avaliacao.setDataAvaliacao(calculoCadastro.getCalculo().getDataLancamento());
        avaliacao.setValorVenalPredial(valorPredial);
        avaliacao.setValorVenalTerritorial(valorTerritorial);
        return avaliacao;
    }
}
