/*
 * JPA entity of table tribdevolucaocredito describing a credit refund. It records who receives it
 * (pessoaCredito), where it is paid (bank, agency and account fields plus a ContaBancaria), the
 * amount, the situation, the reason and several notes. Its items are DevolucaoCreditoItem rows
 * whose composite key points back here, and they are saved and deleted with it.
 */
package br.com.ralronex.tributos.domain.devolucaocredito;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribdevolucaocredito")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class DevolucaoCredito implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "iddevolucaocredito")
    @EloSequence
    private Long id;

    /**
     * Entidade and exercício are plain numbers here, not associations.
     */
    private Long entidade;

    private Long exercicio;

    private String tipo;

    private LocalDate data;

    private LocalDate dataInclusao;

    private String usuario;

    private SituacaoDevolucaoCredito situacao;

    @ManyToOne
    @JoinColumn(name = "motivodesconto")
    private MotivoDeducao motivoDesconto;

    @ManyToOne
    @JoinColumn(name = "idcontabancaria")
    private ContaBancaria contaBancaria;

    @ManyToOne
    @JoinColumn(name = "pessoacredito")
    private Pessoa pessoaCredito;

    /**
     * Stored as a bare number rather than a Banco association.
     */
    private Long bancoCredito;

    private String agenciaCredito;

    private String contaCredito;

    private String contaOperacao;

    private BigDecimal valorDevolucao;

    private String observacao;

    private String obsNotificacao;

    private String obsParecer;

    /**
     * Mapped by id.devolucaoCredito, so each item must reference this refund inside its key. Items
     * removed from the list are deleted.
     */
    @OneToMany(mappedBy = "id.devolucaoCredito", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DevolucaoCreditoItem> itens = new ArrayList<>();
}
