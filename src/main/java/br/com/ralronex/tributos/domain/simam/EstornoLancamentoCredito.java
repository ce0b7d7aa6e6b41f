/*
 * Maps a credit-posting reversal to table tceLancCreditoEst, audited by Hibernate Envers into
 * tceLancCreditoEst_aud, with its reversed debit rows kept as a cascaded child list.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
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

import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

/**
 * Equality uses only id, so two unsaved instances with null ids compare equal.
 */
@Entity
@Table(name = "tceLancCreditoEst")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@Audited
@AuditTable(value = "tceLancCreditoEst_aud")
public class EstornoLancamentoCredito implements EloEntity<Long> {

	@Id
	@Column(name = "idtcelanccreditoest")
	@EloSequence(applyOnMerge = true, sequenceName = "s_estornolancamentocredito_id")
	private Long id;
	
	@NotNull
    private Long nrEstorno;

	@NotNull
    private Long nrAnoEstorno;

    private Long nrCredito;
    private Long nrAnoCredito;

    private Long cdControleLeiAto;

    @NotNull
    private LocalDate dtEstorno;

    /**
     * Starts at zero so a reversal built without an amount holds zero, not null.
     */
    private BigDecimal vlEstorno = BigDecimal.ZERO;

    /**
     * Left out of auditing, so changes to the child rows write no audit entries. Each child's own
     * id field owns the link, and rows removed from the list are deleted on flush.
     */
    @NotAudited
    @OneToMany(mappedBy = "id.idTceInscCreditoDAEst", cascade = CascadeType.ALL, orphanRemoval = true) 
    private List<EstornoDebitoLancamentoCredito> estornoDebitoLancamentoCredito = new ArrayList<>();
    
    private String dsMotivo;
}
