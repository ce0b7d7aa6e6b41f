/*
 * Composite key of a user permission made of entidade, document type and the usuario text. The
 * generated static of(entidade, tipoDocumento, usuario) takes them in field order, and @Data
 * compares all three.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
@Embeddable
public class DocumentoTipoUsuarioId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long entidade;

    private Long tipoDocumento;

    private String usuario;
}
