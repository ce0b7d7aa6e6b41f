/*
 * Records one person attached to a CDA lot item, with a flag saying whether that person passed
 * validation and a field for the reason when it did not. The static factory is the intended way to
 * build a row: it links both sides and derives the flag from the person's CPF/CNPJ check, leaving
 * the message empty.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Pessoa;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality and hash code use only id, so two unsaved rows (null id) compare equal; toString skips
 * loteItem so printing a row does not walk the lazy lot association.
 */
@Entity
@Table(name = "triblotecdaitempessoa")
@Data
@EqualsAndHashCode(of = "id")
@ToString(exclude = "loteItem")
public class LoteCdaItemPessoa implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "SLOTECDAITEMPESSOA", applyOnMerge = true)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "IDPESSOA", nullable = false)
    @JsonIgnoreProperties({"enderecos", "bancos", "contatos"})
    private Pessoa pessoa;

    /**
     * Lazy, required link back to the owning lot item; hidden from JSON and from the metamodel.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idlotecdaitem", referencedColumnName = "id", nullable = false)
    @JsonIgnore
    @MetaModelIgnore
    private LoteCdaItem loteItem;

    /**
     * Starts as false, so a row built without the factory counts as invalid until set.
     */
    private Boolean valido = Boolean.FALSE;

    private String mensagemInvalida;

    /**
     * Dereferences pessoa to compute valido, so a null pessoa throws NullPointerException; the
     * message stays null even when the person is invalid.
     */
    public static LoteCdaItemPessoa of(Pessoa pessoa, LoteCdaItem loteCdaItem) {
        LoteCdaItemPessoa loteCdaItemPessoa = new LoteCdaItemPessoa();
        loteCdaItemPessoa.setLoteItem(loteCdaItem);
        loteCdaItemPessoa.setPessoa(pessoa);
        loteCdaItemPessoa.setValido(pessoa.isValidCnpjCpf());
        return loteCdaItemPessoa;
    }

}
