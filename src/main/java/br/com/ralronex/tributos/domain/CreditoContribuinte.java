/*
 * Maps a row of TRIBCREDITOCONTRIBUINTE, keyed by a composite of entidade, exercicio and
 * creditoContribuinte, and links it to a payment lot and a bank account. The lot link only reads
 * its columns, so whatever fills those columns on the row decides which lot is loaded.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Read by the JPQL of CreditoContribuinteRepositoryImpl.
 */
@Entity
@Table(name = "TRIBCREDITOCONTRIBUINTE")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CreditoContribuinte implements EloEntity<CreditoContribuinteId>, Serializable {

    @EmbeddedId
    private CreditoContribuinteId id;

    /**
     * Read-only join. The local exercise column is exercicioLote, separate from the key's
     * exercicio, so the lot's exercise is stored apart from the credit's. Setting lote changes no
     * column.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicioLote", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "lote", referencedColumnName = "lote", insertable = false, updatable = false)})
    private PagamentoLote lote;

    /**
     * Owning side, unlike lote: setting contaBancaria writes idcontabancaria.
     */
    @ManyToOne
    @JoinColumn(name = "idcontabancaria")
    private ContaBancaria contaBancaria;

    private LocalDate dataMovimento;

    private LocalDate dataPagamento;

    @Column(name = "sequenciaarquivo")
    private Long sequenciaArquivo;
}
