/*
 * JPA entity for table TRIBENTIDADECORRECAO that holds one correction setup: description, flags,
 * fiscal values, the bases for monetary correction, interest and fine, and its owned child rows
 * (fines, special fines, linked debts and the three situation index records). The public set...Id
 * methods copy this entity's composite key, or a reference to this entity, into each child's
 * embedded key and create the key when it is missing. Those that read this.getId() need the id set
 * first. getNextSequenceMulta numbers new fine rows from the ones already in the list.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.acrescimo.TipoJuros;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.sf.ehcache.pool.sizeof.annotations.IgnoreSizeOf;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBENTIDADECORRECAO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class EntidadeCorrecao implements EloEntity<EntidadeCorrecaoId>, Serializable {

    private static final long serialVersionUID = -5449001472447733017L;
    /**
     * Composite key whose entidade, exercicio and sequencia parts are copied into the keys of the
     * debt and index children.
     */
    @EmbeddedId
    private EntidadeCorrecaoId id;

    @NotNull(message = "Descrição obrigatória")
    @Length(max = 50, message = "Tamanho máximo da descrição é de 50")
    private String descricao;
    /**
     * Flags start as FALSE rather than null, so a new instance has values before any setter runs.
     */
    private Boolean multaEspecial = Boolean.FALSE;
    private Boolean principal = Boolean.FALSE;
    private Boolean sobreporMulta = Boolean.FALSE;
    private Boolean arredondaPorPartesNoCalculo = Boolean.FALSE;
    @ManyToOne
    @JoinColumn(name = "formacorrecao", referencedColumnName = "formacorrecao")
    @IgnoreSizeOf
    private FormaCorrecao formaCorrecao;
    private BigDecimal unidadeFiscal;
    private BigDecimal juroMora;
    @NotNull(message = "O tipo de multa não pode ser nulo.")
    private MultaDiasCorrecao multaDias;
    private TipoJuros mesJuros;
    @NotNull(message = "Base correção monetária é obrigatório para a Entidade correção")
    private BaseCorrecaoMonetaria baseCorrecaoMonetaria;
    @NotNull(message = "Base juros correção é obrigatório para a Entidade correção")
    private BaseJurosCorrecao baseJuros;
    @NotNull(message = "Base multa correção é obrigatório para a Entidade correção")
    private BaseMultaCorrecao baseMulta;
    /**
     * Owned through the entidadeCorrecao inside each child's embedded key, so setCorrecaoMultaId
     * must fill that key reference. With cascade ALL and orphanRemoval, removing an item from the
     * list deletes its row. The empty list lets the stream methods run on a new instance.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "id.entidadeCorrecao")
    @IgnoreSizeOf
    private List<EntidadeCorrecaoMulta> correcaoMulta = new ArrayList<>();
    /**
     * Mapped by the child's plain entidadeCorrecao field, unlike the other two lists, which map
     * through the embedded key.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "entidadeCorrecao")
    @IgnoreSizeOf
    private List<EntidadeCorrecaoDivida> entidadeCorrecaoDivida = new ArrayList<>();
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "id.entidadeCorrecao")
    @IgnoreSizeOf
    private List<EntidadeCorrecaoMultaEspecial> correcaoMultaEspecial = new ArrayList<>();
    @NotNull(message = "Multa nas situações é obrigatório")
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "entidadeCorrecao")
    @IgnoreSizeOf
    private EntidadeCorrecaoIndiceMulta entidadeCorrecaoIndiceMulta;
    @NotNull(message = "Correções nas situações é obrigatório")
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "entidadeCorrecao")
    @IgnoreSizeOf
    private EntidadeCorrecaoIndiceCorrecao entidadeCorrecaoIndiceCorrecao;
    @NotNull(message = "Juros nas situações é obrigatório")
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "entidadeCorrecao")
    @IgnoreSizeOf
    private EntidadeCorrecaoIndiceJuros entidadeCorrecaoIndiceJuros;

    // Next multa number: highest existing one plus one, or 1 when there is none
    @JsonIgnore
    public Long getNextSequenceMulta() {
        // Items with no id or no multa number are skipped. For example, numbers 2 and 5 plus one
        // unnumbered item give 6, and an empty list gives 1.
        return (Long) correcaoMulta.stream()
            .filter(item -> Objects.nonNull(item.getId()) && Objects.nonNull(item.getId().getMulta()))
            .map(EntidadeCorrecaoMulta::getId)
            .map(EntidadeCorrecaoMultaId::getMulta)
            .max(Long::compare)
            .map(max -> max + 1)
            .orElse(1L);
    }

    /**
     * Only creates a missing key and sets its owner reference. The other key parts of an existing
     * key are left as they are.
     */
    public void setEntidadeCorrecaoMultaEspecialId() {
        getCorrecaoMultaEspecial().stream().forEach(correcaoMultaEspecialEntity -> {
            if (Objects.isNull(correcaoMultaEspecialEntity.getId())) {
                EntidadeCorrecaoMultaEspecialId entidadeCorrecaoMultaEspecialId = new EntidadeCorrecaoMultaEspecialId();
                correcaoMultaEspecialEntity.setId(entidadeCorrecaoMultaEspecialId);
            }
            correcaoMultaEspecialEntity.getId().setEntidadeCorrecao(this);
        });
    }

    /**
     * Copies entidade, exercicio and sequencia from this entity's key into each debt key,
     * overwriting earlier values.
     */
    public void setEntidadeCorrecaoDividaId() {
        getEntidadeCorrecaoDivida().stream().forEach(divida -> {
            if (Objects.isNull(divida.getId())) {
                EntidadeCorrecaoDividaId entidadeCorrecaoDividaId = new EntidadeCorrecaoDividaId();
                divida.setId(entidadeCorrecaoDividaId);
            }
            divida.getId().setEntidade(this.getId().getEntidade());
            divida.getId().setExercicio(this.getId().getExercicio());
            divida.getId().setSequencia(this.getId().getSequencia());
            // The divida part is filled only while it is still null, so an existing number is
            // kept. It is read through the DTO that getDivida returns, not through the mapped
            // Divida entity.
            if (Objects.isNull(divida.getId().getDivida()) && Objects.nonNull(divida.getDivida())) {
                divida.getId().setDivida(divida.getDivida().getDivida());
            }
        });
    }

    /**
     * The indice key part is overwritten with the enum's value on every call, and the three shared
     * key parts are copied from this entity. The base class's discriminator column is also named
     * indice and is set with insert = false.
     */
    private void setEntidadeCorrecaoIndice(EntidadeCorrecaoIndice indice, EntidadeCorrecaoIndiceEnum indiceEnum) {
        if (Objects.isNull(indice.getId())) {
            EntidadeCorrecaoIndiceId entidadeCorrecaoIndiceCorrecaoId = new EntidadeCorrecaoIndiceId();
            indice.setId(entidadeCorrecaoIndiceCorrecaoId);
        }
        indice.getId().setIndice(indiceEnum.getValue());
        indice.getId().setEntidade(this.getId().getEntidade());
        indice.getId().setExercicio(this.getId().getExercicio());
        indice.getId().setSequencia(this.getId().getSequencia());
    }

    public void setEntidadeCorrecaoIndiceCorrecaoId() {
        this.setEntidadeCorrecaoIndice(this.entidadeCorrecaoIndiceCorrecao, EntidadeCorrecaoIndiceEnum.CORRECAO);
    }

    public void setEntidadeCorrecaoIndiceJurosId() {
        this.setEntidadeCorrecaoIndice(this.entidadeCorrecaoIndiceJuros, EntidadeCorrecaoIndiceEnum.JUROS);
    }

    public void setEntidadeCorrecaoIndiceMultaId() {
        this.setEntidadeCorrecaoIndice(this.entidadeCorrecaoIndiceMulta, EntidadeCorrecaoIndiceEnum.MULTA);
    }

    /**
     * getNextSequenceMulta rescans the list on each call, and a row numbered just before it
     * already counts. With existing numbers 1 and 2, two new rows get 3 and then 4.
     */
    public void setCorrecaoMultaId() {
        getCorrecaoMulta().stream().forEach(correcaoMultaEntity -> {
            if (Objects.isNull(correcaoMultaEntity.getId())) {
                EntidadeCorrecaoMultaId entidadeCorrecaoMultaId = new EntidadeCorrecaoMultaId();
                correcaoMultaEntity.setId(entidadeCorrecaoMultaId);
            }
            if (Objects.isNull(correcaoMultaEntity.getId().getMulta())) {
                correcaoMultaEntity.getId().setMulta(getNextSequenceMulta());
            }
            correcaoMultaEntity.getId().setEntidadeCorrecao(this);
        });
    }
}
