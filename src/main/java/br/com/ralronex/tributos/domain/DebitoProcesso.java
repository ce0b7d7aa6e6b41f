/*
 * Maps a link between a debt and a process to table tribdebitoprocesso, keyed by the embedded
 * DebitoProcessoId. The scalar fields exercicioDebito, tipoCadastro, cadastroGeral, divida and
 * subDivida are the persisted columns that identify the debt. The debito reference reads the same
 * columns but never writes them, so callers fill in the scalars and the association only follows
 * them when loaded. The of factory fills just the process side, so the debt fields and id must
 * still be set before validation and saving.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Lombok builds equals and hashCode from id alone, so two unsaved instances with null ids compare
 * equal. toString skips debito, so logging never starts the lazy load.
 */
@Entity
@Data
@EqualsAndHashCode(of = "id")
@ToString(exclude = "debito")
@NoArgsConstructor
@Table(name = "tribdebitoprocesso")
public class DebitoProcesso implements EloEntity<DebitoProcessoId>, Serializable {

    @EmbeddedId
    private DebitoProcessoId id;

    @NotNull(message = "Exercício débito é obrigatório na Debito Processo")
    private Long exercicioDebito;

    @NotNull(message = "Tipo cadastro é obrigatório na Debito Processo")
    private Long tipoCadastro;

    @NotNull(message = "Cadastro é obrigatório na Debito Processo")
    private Long cadastroGeral;

    /**
     * Stored in column guiarecolhimento, the same column the debito join below uses for its
     * guiarecolhimento key part.
     */
    @NotNull(message = "Dívida é obrigatória na Debito Processo")
    @Column(name = "guiarecolhimento")
    private Long divida;

    @NotNull(message = "Subdivida é obrigatória na Debito Processo")
    private Long subDivida;

    /**
     * All six join columns are insertable and updatable false, so setting debito changes no stored
     * value; the row points at whichever Debito the scalar fields name. Jackson skips it, so
     * serializing never touches the lazy proxy.
     */
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicioDebito", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro", insertable = false, updatable = false),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral", insertable = false, updatable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida", insertable = false, updatable = false)})
    @ManyToOne(fetch = FetchType.LAZY)
    @MetaModelIgnore
    @JsonIgnore
    private Debito debito;

    @NotNull(message = "Exercício processo é obrigatório na Debito Processo")
    private Long exercicioProcesso;

    @NotNull(message = "Id Processo é obrigatório na Debito Processo")
    private Long idProcesso;

    @Length(max = 2000, message = "Tamanho máximo da observação é de 2000")
    private String observacao;

    public static final DebitoProcesso of(Long exercicioProcesso, Long idProcesso, String observacao) {
        DebitoProcesso processo = new DebitoProcesso();
        processo.setExercicioProcesso(exercicioProcesso);
        processo.setIdProcesso(idProcesso);
        processo.setObservacao(observacao);
        return processo;
    }
}
