/*
 * Persists a payment lot keyed by entidade, exercicio and lote. It holds the lot's dates,
 * situation, type and return-file type, the convênio, bank account and bank it belongs to, counts,
 * a file name and the batch job execution linked to it. The two verifica methods are guards that
 * either return normally or throw EloValidationException with the lot number and exercício.
 */
package br.com.ralronex.tributos.domain.pagamento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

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

@Entity
@Table(name = "TRIBPAGAMENTOLOTE")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class PagamentoLote implements EloEntity<PagamentoLoteId>, Serializable {

    @EmbeddedId
    private PagamentoLoteId id;

    private LocalDate dataLote;

    private LocalDate dataMovimento;

    private LocalDate dataCredito;

    private SituacaoPagamentoLote situacao;

    private TipoPagamentoLote tipo;

    private TipoArquivoRetornoPagamento tipoArquivo;

    @ManyToOne
    @JoinColumn(name = "idconvenio")
    private Convenio convenio;

    @ManyToOne
    @JoinColumn(name = "idcontabancaria")
    private ContaBancaria contaBancaria;

    @ManyToOne
    @JoinColumn(name = "banco")
    private Banco banco;

    /**
     * Plain flags with no default, so they stay null until they are set.
     */
    private Boolean arquivoRetorno;

    private Boolean loteManual;

    /**
     * Stored as given; nothing here counts the lot's lines.
     */
    private Long numeroBaixas;

    private String nomeArquivo;

    private String observacao;

    /**
     * Left out of JSON, so serialized lots do not carry the batch execution.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "idjob")
    private BatchJobExecution batchJobExecution;

    public void verificaSituacaoLote() {
        // Only FECHADO is rejected. A null situacao passes, because equals is called on the
        // constant.
        if (SituacaoPagamentoLote.FECHADO.equals(situacao)) {
            // The lot number comes first in the text, then the exercício.
            throw new EloValidationException(String.format("Lote %d/%d está fechado.", id.getLote(), id.getExercicio()));
        }
    }

    public void verificaTipoDeArquivoRetorno() {
        // Any non-null tipoArquivo passes; only a missing one stops processing of the return file.
        if (Objects.isNull(tipoArquivo)) {
            throw new EloValidationException(String.format("Lote %d/%d não possui tipo de arquivo de retorno.",
                    id.getLote(), id.getExercicio()));
        }
    }
}
