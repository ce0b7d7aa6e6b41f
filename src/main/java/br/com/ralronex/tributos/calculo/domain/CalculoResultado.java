/*
 * Maps TRIBCALCULORESULTADO as one calculated tributo of a CalculoCadastro. The row is saved with
 * its parent in cascade and in turn owns its deductions in cascade. The amounts start at zero, so
 * a new result holds no null values before calculation. The venal values have no default and stay
 * null unless set.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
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
 * The value calculated for one tributo of a cadastro, with its base, the exemptions deducted and,
 * for IPTU, the venal values of the property it was calculated on.
 */
@Entity
@Table(name = "TRIBCALCULORESULTADO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CalculoResultado implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCALCULORESULTADO_ID", applyOnMerge = true)
    private Long id;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "idcalculocadastro")
    private CalculoCadastro calculoCadastro;

    @ManyToOne
    @JoinColumn(name = "idcalculotributo")
    private CalculoTributo calculoTributo;

    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorBaseCalculo = BigDecimal.ZERO;

    private BigDecimal valorDeducoes = BigDecimal.ZERO;

    private BigDecimal valorVenalPredial;

    private BigDecimal valorVenalTerritorial;

    /**
     * Deductions are saved and removed with the result. Each needs calculoResultado set to this
     * result, since that side holds the foreign key.
     */
    @OneToMany(mappedBy = "calculoResultado", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<CalculoResultadoDeducao> deducoes = new ArrayList<>();
}
