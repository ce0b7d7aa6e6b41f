/*
 * Holds one permission row per user and document type, with separate flags for altering,
 * inserting, cancelling and printing, plus the type's description text.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user's permissions on one document type of an entidade.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DocumentoTipoUsuarioDTO {

    private Long entidade;

    private Long tipoDocumento;

    private String descricaoTipoDocumento;

    private String usuario;

    private Boolean alterar;

    private Boolean inserir;

    private Boolean cancelar;

    private Boolean imprimir;
}
