/*
 * Maps a credit launch header with a sequence-assigned id, credit number and year, three
 * classification codes, a launch date and a total. Its parcel rows live in
 * LancamentoCreditoTributo, which points back here through idtcelanccredito. Equality and hash use
 * the id only, so two unsaved headers whose id is still null compare equal, and such headers
 * collide in a set. toString prints every field.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * SIM-AM credit launch header. vlLancamento is the sum of its tcedebitolanccredito rows, set after
 * the job by LancamentoCreditoRepository.atualizaValorFinal.
 */
@Entity
@Table(name = "tcelanccredito")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class LancamentoCredito implements EloEntity<Long> {

    /**
     * Key column idtcelanccredito, filled from sequence S05IDTCELANCCREDITO through EloSequence
     * with applyOnMerge set.
     */
    @Id
    @Column(name = "idtcelanccredito")
    @EloSequence(sequenceName = "S05IDTCELANCCREDITO", applyOnMerge = true)
    private Long id;

    /**
     * Number and year of the credit, stored as separate columns.
     */
    private Long nrCredito;

    private Long nrAnoCredito;

    /**
     * These three fields hold DTO types mapped onto id columns; their conversion is not declared
     * in this class.
     */
    @Column(name = "idtiponaturezacredito")
    private TipoNaturezaCredito tipoNaturezaCredito;

    @Column(name = "idtipocredito")
    private ClassificacaoTipoTributo tipoCredito;

    @Column(name = "idtipooperacaocredito")
    private TipoOperacaoCredito tipoOperacaoCredito;

    /**
     * Date only, with no time part.
     */
    @Column(name = "dtlancamento")
    private LocalDate dataLancamento;

    /**
     * Holds the total that LancamentoCreditoRepository fills in. Until then, the header does not
     * reflect its rows.
     */
    private BigDecimal vlLancamento;

    private Long cdControleLeiAto;
}
