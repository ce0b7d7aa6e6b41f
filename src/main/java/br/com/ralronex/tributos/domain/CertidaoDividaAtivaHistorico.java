/*
 * Maps TRIBCERTIDAODIVIDAATIVAHISTORICO, an audit row for each operation on a certificate
 * Documento. It records the operator's id and name, an optional cancellation note, the Pessoa and
 * debit parcel involved, and the principal, fine, interest and correction values before and after.
 * Ids come from S_TRIBCERTIDAODIVIDAATIVAHISTORICO_ID with applyOnMerge set. Equality uses only
 * id, and toString prints just id, operacao and data.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.CertidaoDividaAtivaHistoricoOperacaoEnum;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * An operation done on a dívida ativa certificate, by whom and when, with what it changed.
 */
@Entity
@Table(name = "TRIBCERTIDAODIVIDAATIVAHISTORICO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "operacao", "data"})
public class CertidaoDividaAtivaHistorico implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCERTIDAODIVIDAATIVAHISTORICO_ID", applyOnMerge = true)
    private Long id;

    // Lazy and hidden from JSON, so reading or serializing a list of history rows neither loads
    // nor outputs each certificate.
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    private Documento documento;

    private CertidaoDividaAtivaHistoricoOperacaoEnum operacao;

    private LocalDateTime data;

    private UUID idUsuario;

    private String nomeUsuario;

    private String observacaoCancelamento;

    // The person is serialized without its addresses, banks and contacts, which keeps each history
    // row's JSON to the person's own fields.
    @ManyToOne
    @JsonIgnoreProperties({"enderecos", "bancos", "contatos"})
    private Pessoa pessoa;

    private Long idDebito;

    private String tributo;

    private Long parcela;

    // valorAnterior and its multa, juros and correcao companions pair one to one with the four
    // Atualizado fields below; when a value component is added, both groups must gain it.
    private BigDecimal valorAnterior;

    private BigDecimal valorMultaAnterior;

    private BigDecimal valorJurosAnterior;

    private BigDecimal valorCorrecaoAnterior;

    private BigDecimal valorAtualizado;

    private BigDecimal valorMultaAtualizado;

    private BigDecimal valorJurosAtualizado;

    private BigDecimal valorCorrecaoAtualizado;
}
