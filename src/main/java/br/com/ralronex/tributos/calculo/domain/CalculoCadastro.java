/*
 * Maps one TRIBCALCULOCADASTRO row. It links to the calculation, cadastro and dívida, and owns its
 * per-tributo results in cascade. It also holds the debit, the three values that identify its
 * carnê (entidade, exercício, número), the carnê situation and the boleto emission error.
 * vincularCarne fills the carnê key from a CarneDTO, and limparCarne empties the key together with
 * the situation and the error.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.enums.SituacaoCarne;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import br.com.ralronex.core.converter.BooleanToStringConverter;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The result of a calculation for one cadastro and dívida: the value of each tributo calculated, the
 * debit generated from it (when consistent) and the carnê it was printed in.
 */
@Entity
@Table(name = "TRIBCALCULOCADASTRO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CalculoCadastro implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCALCULOCADASTRO_ID", applyOnMerge = true)
    private Long id;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "idcalculo")
    private Calculo calculo;

    @ManyToOne
    @JoinColumn(name = "idcadastrogeral")
    private CadastroGeral cadastro;

    @ManyToOne
    @JoinColumn(name = "iddivida")
    private Divida divida;

    /**
     * A cadastro is consistent when its calculation raised no inconsistency; only those get a debit.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean consistente = Boolean.TRUE;

    private String inconsistencia;

    @ManyToOne
    @JoinColumn(name = "iddebito")
    private Debito debito;

    /**
     * Results are saved and deleted with the cadastro, and removing one from the list deletes its
     * row. Each result must point back here through calculoCadastro, the side that holds the
     * foreign key.
     */
    @OneToMany(mappedBy = "calculoCadastro", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<CalculoResultado> resultados = new ArrayList<>();

    private Long entidadeCarne;

    private Long exercicioCarne;

    private Long numeroCarne;

    private SituacaoCarne situacaoCarne;

    private String erroEmissaoBoleto;

    /**
     * Links the cadastro to the carnê generated for it; a null carnê (its generation failed) links
     * nothing.
     */
    public void vincularCarne(CarneDTO carne) {
        // On null the method returns at once, so the carnê fields set earlier stay as they were;
        // they are not cleared.
        if (Objects.isNull(carne)) {
            return;
        }
        // Only the carnê key is set here. situacaoCarne and erroEmissaoBoleto keep whatever values
        // they held before.
        this.entidadeCarne = carne.getEntidade();
        this.exercicioCarne = carne.getExercicio();
        this.numeroCarne = carne.getNumero();
    }

    /**
     * Resets all five carnê fields to null, removing both the link made by vincularCarne and any
     * recorded situation or emission error.
     */
    public void limparCarne() {
        this.entidadeCarne = null;
        this.exercicioCarne = null;
        this.numeroCarne = null;
        this.situacaoCarne = null;
        this.erroEmissaoBoleto = null;
    }
}
