/*
 * Maps TRIBCONSULTADEBITOITEM, a snapshot of one debt parcel found by a ConsultaDebito. It holds
 * the fields identifying the debt (exercicio, cadastro, divida, parcela, tributo), the due date,
 * and the principal, interest, fine, correction and net values. The static of copies each field
 * from a DebitoConstituidoItemDTO and links the parent query. It leaves id null for
 * S_TRIBCONSULTADEBITOITEM_ID to fill when saved.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.DebitoConstituidoItemDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One debt row found by a ConsultaDebito, with its values at the query's reference date.
 */
@Entity
@Table(name = "TRIBCONSULTADEBITOITEM")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class ConsultaDebitoItem implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCONSULTADEBITOITEM_ID", applyOnMerge = true)
    private Long id;

    /**
     * Lazy and hidden from JSON, so items can be listed and serialized without loading their
     * query; toString prints only id, so it never touches this reference.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idconsulta")
    private ConsultaDebito consultaDebito;

    private Long idDebito;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long parcela;

    private String tributo;

    private LocalDate dataVencimento;

    private BigDecimal valor;

    private BigDecimal valorJuros;

    private BigDecimal valorMulta;

    private BigDecimal valorCorrecao;

    private BigDecimal valorLiquido;

    /**
     * Values are copied as they are, with no recomputation, so valorLiquido keeps whatever the DTO
     * holds. A field added to the entity stays null unless it is also copied here. Throws
     * NullPointerException if debito is null.
     */
    public static ConsultaDebitoItem of(DebitoConstituidoItemDTO debito, ConsultaDebito consultaDebito) {
        ConsultaDebitoItem item = new ConsultaDebitoItem();
        item.setConsultaDebito(consultaDebito);
        item.setIdDebito(debito.getIdDebito());
        item.setExercicio(debito.getExercicio());
        item.setTipoCadastro(debito.getTipoCadastro());
        item.setCadastroGeral(debito.getCadastroGeral());
        item.setDivida(debito.getDivida());
        item.setParcela(debito.getParcela());
        item.setTributo(debito.getTributo());
        item.setDataVencimento(debito.getDataVencimento());
        item.setValor(debito.getValor());
        item.setValorJuros(debito.getValorJuros());
        item.setValorMulta(debito.getValorMulta());
        item.setValorCorrecao(debito.getValorCorrecao());
        item.setValorLiquido(debito.getValorLiquido());
        return item;
    }
}
