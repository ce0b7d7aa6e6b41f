/*
 * Permission row for one user on one document type in an entidade, keyed by
 * DocumentoTipoUsuarioId, with four flags (alterar, inserir, cancelar, imprimir) that start false
 * on new rows.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * What a user may do with the documents of one type in an entidade.
 */
@Entity
@Table(name = "TRIBDOCUMENTOTIPOUSUARIO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class DocumentoTipoUsuario implements EloEntity<DocumentoTipoUsuarioId>, Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private DocumentoTipoUsuarioId id;

    /**
     * Read-only: the tipoDocumento and usuario columns are written through the embedded id, so
     * changing these relations never changes the row, and the id fields must be set instead.
     */
    @ManyToOne
    @JoinColumn(name = "tipoDocumento", insertable = false, updatable = false)
    private DocumentoTipo documentoTipo;

    @ManyToOne
    @JoinColumn(name = "usuario", insertable = false, updatable = false)
    private Usuario usuario;

    private Boolean alterar = Boolean.FALSE;

    private Boolean inserir = Boolean.FALSE;

    private Boolean cancelar = Boolean.FALSE;

    private Boolean imprimir = Boolean.FALSE;
}
