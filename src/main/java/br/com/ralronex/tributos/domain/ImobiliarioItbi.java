/*
 * Entity for an ITBI process keyed by a sequence id, holding its code, exercicio, cadastro type
 * and number, the charging debit id and a situacao. cadastroGeral and idDebito are plain numbers,
 * not relations, so JPA loads nothing through them.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * An ITBI (property transfer tax) process on an imobiliário cadastro, with the owners before and
 * after the transfer.
 */
@Entity
@Table(name = "tribimobiliarioitbi")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class ImobiliarioItbi implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBIMOBILIARIOITBI_ID")
    private Long id;

    private Long codigoItbi;

    private Long exercicio;

    private TipoCadastro tipoCadastro;

    private Long cadastroGeral;

    /**
     * The debit that charges the ITBI.
     */
    private Long idDebito;

    /**
     * New processes start ABERTO.
     */
    private SituacaoItbi situacao = SituacaoItbi.ABERTO;

    /**
     * Owned by each ProprietarioItbi's imobiliarioItbi field, which must be set. The cascade saves
     * and deletes owners with the process, and removing one from the list deletes it.
     */
    @OneToMany(mappedBy = "imobiliarioItbi", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ProprietarioItbi> proprietarios = new ArrayList<>();
}
