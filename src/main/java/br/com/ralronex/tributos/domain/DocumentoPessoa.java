/*
 * Entity linking a person record to its document by a sequence-numbered id. Equality, hash and
 * toString use only id, so they never load the lazy documento.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;

/**
 * A person named on a document. Audited with its document.
 */
@Audited
@Entity
@Table(name = "TRIBDOCUMENTOPESSOA")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class DocumentoPessoa implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Equality uses only this value, so two unsaved instances with a null id compare equal, and a
     * Set keeps just one of them until ids are assigned.
     */
    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBDOCUMENTOPESSOA_ID", applyOnMerge = true)
    private Long id;

    /**
     * Read lazily through the TRIBDOCUMENTO_IDKEY column and left out of JSON output.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TRIBDOCUMENTO_IDKEY")
    private Documento documento;
}
