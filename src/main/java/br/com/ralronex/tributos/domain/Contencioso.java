/*
 * Maps TRIBCONTENCIOSO, a dispute over debts of a CadastroGeral, with a type, an ABERTO or
 * ENCERRADO situation and the ContenciosoDebito rows under it. The debts list cascades every
 * operation and has orphan removal, so dropping a debt from the list deletes its row on flush. The
 * static from fills the header from a request DTO.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosResponseDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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

/**
 * The debits carry this id in their own key, so the collection never writes it.
 */
@Entity
@Table(name = "TRIBCONTENCIOSO")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class Contencioso implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idcontencioso")
    @EloSequence
    private Long id;

    private ContenciosoSituacaoEnum situacao;

    @ManyToOne
    @JoinColumn(name = "tipocontencioso")
    private TipoContencioso tipoContencioso;

    @ManyToOne
    @JoinColumn(name = "idcadastrogeral")
    private CadastroGeral cadastroGeral;

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "idcontencioso", referencedColumnName = "idcontencioso", insertable = false, updatable = false)
    private List<ContenciosoDebito> debitos = new ArrayList<>();

    /**
     * Copies the header of the request; the debits are reconciled by ContenciosoService. A new
     * contencioso starts ABERTO.
     */
    public static void from(ContenciosoDebitosResponseDTO dto, Contencioso contencioso) {
        contencioso.setTipoContencioso(dto.getTipoContencioso());
        contencioso.setCadastroGeral(dto.getCadastroGeral());
        if (Objects.isNull(contencioso.getSituacao())) {
            contencioso.setSituacao(ContenciosoSituacaoEnum.ABERTO);
        }
    }
}
