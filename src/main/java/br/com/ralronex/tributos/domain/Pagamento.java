/*
 * JPA entity for a tax payment row in TRIBPAGAMENTO, keyed by the embedded PagamentoId. It links
 * the payment to its batch, bank account, bank and a one-to-one PagamentoBoleto, and holds the
 * payment, credit and write-off dates and amounts. Lombok generates the accessors, and equality
 * and hash code depend on the id alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBPAGAMENTO")
@Data
@EqualsAndHashCode(of = "id")
public class Pagamento implements EloEntity<PagamentoId> {

	/**
	 * True when any debit payment of the linked PagamentoBoleto is flagged as reversed, and false
	 * for an empty list; a null pagamentoBoleto or a null estorno flag raises a
	 * NullPointerException.
	 */
	public Boolean validatePagamentoEstornado() {
		return getPagamentoBoleto().getPagamentosDebito().stream().anyMatch(pagamentoDebito -> pagamentoDebito.getEstorno());

	}

	@EmbeddedId
	private PagamentoId id;

	@ManyToOne
	@JsonIgnore
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "exercicioLote", referencedColumnName = "exercicio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "lote", referencedColumnName = "lote"))
	})
	private PagamentoLote lote;

	/**
	 * PagamentoBoleto owns the relationship through its pagamento field, and every persistence
	 * operation on this entity cascades to it.
	 */
	@OneToOne(mappedBy = "pagamento", cascade = CascadeType.ALL)
	private PagamentoBoleto pagamentoBoleto;

	/**
	 * Loaded lazily and excluded from JSON, so serialization never calls the getter and does not
	 * touch the proxy.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JsonIgnore
	@JoinColumnsOrFormulas({
			@JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "contabancaria", referencedColumnName = "contabancaria"))
	})
	private ContaBancaria contaBancaria;

	/**
	 * Stored in column dataLancamento, and sequenciaLote further down in sequenciaarquivo, so
	 * queries must use those column names.
	 */
	@Column(name = "dataLancamento")
	private LocalDate dataMovimento;

	@NotNull(message = "Data pagamento é obrigatório no Pagamento")
	private LocalDate dataPagamento;

	private LocalDate dataCredito;

	private String usuario;

	private Long lotePref;

	private Long sequenciaPref;

	private String ocorrencia;

	/**
	 * Flags and amounts like this start as false or zero rather than null on new instances.
	 */
	private Boolean simplesNacional = Boolean.FALSE;

	private BigDecimal valorPago = BigDecimal.ZERO;

	@Length(max = 30)
	private String tipoConversaoPagto;

	private Boolean naoAlteraSituacao;

	@ManyToOne
	@JsonIgnore
	@JoinColumn(name = "banco")
	private Banco banco;

	private LocalDate dataBaixa;

	private Long parcelaAnterior;

	private Long mesReferencia;

	private Long anoReferencia;

	private Boolean converte;

	@Column(name = "sequenciaarquivo")
	private Long sequenciaLote;

	private Long numeroProcesso;

	private Long anoProcesso;

	private Boolean pagoAMenor = Boolean.FALSE;

	private BigDecimal valorPagoAMaior = BigDecimal.ZERO;
}
