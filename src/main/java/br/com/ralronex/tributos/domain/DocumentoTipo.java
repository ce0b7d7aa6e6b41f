/*
 * Entity for a document type keyed by the tipodocumento column, carrying a description, a
 * web-print flag and the Relatorio used to print it. Equality uses only id, while toString prints
 * every field, relatorio included.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A kind of document (certidão, alvará, ...), with the report that prints it.
 */
@Entity
@Table(name = "TRIBDOCUMENTOTIPO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class DocumentoTipo implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The column is named tipodocumento, the same name DocumentoTipoUsuario joins on to reach this
     * type.
     */
    @Id
    @Column(name = "tipodocumento")
    private Long id;

    private String descricao;

    /**
     * Whether documents of this kind may be printed by the taxpayer on the web.
     */
    private Boolean impressaoWeb = Boolean.FALSE;

    /**
     * Joined through three columns that together form Relatorio's key, and fetched eagerly as a
     * many-to-one defaults to, so loading a type also loads its report.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "relatorio", referencedColumnName = "relatorio"),
            @JoinColumn(name = "modulo", referencedColumnName = "modulo"),
            @JoinColumn(name = "tipoRelatorio", referencedColumnName = "tipoRelatorio")
    })
    private Relatorio relatorio;
}
