/*
 * Maps a reversal of a credit inscribed in active debt to table tceinscCreditoDAEst, with reversal
 * number and year, date, amount, reason and the EstornoDebitoInscricaoDividaAtiva rows saved and
 * deleted along with it.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok equality covers every field, the debito list included, so editing any field changes the
 * hash code.
 */
@Entity
@Table(name = "tceinscCreditoDAEst")
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class EstornoInscricaoCreditoDividaAtiva implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "s05idtceinsccreditodaest")
    @Column(name = "idTceInscCreditoDAEst ")
	private Long id;
	
	@NotNull
    private Long nrEstorno;

	@NotNull
    private Long nrAnoEstorno;

    private Long nrDivida;
    private Long nrAnoDivida;

    private Long cdControleLeiAto;

    @NotNull
    private LocalDate dtEstorno;

    /**
     * Starts at zero so a reversal built without an amount holds zero, not null.
     */
    private BigDecimal vlEstorno = BigDecimal.ZERO;

    private String dsMotivo;
	
    /**
     * Left null until set or loaded.
     */
    @OneToMany(mappedBy = "id.idTceInscCreditoDAEst", cascade = CascadeType.ALL, orphanRemoval = true) 
    private List<EstornoDebitoInscricaoDividaAtiva> debito;
}
