/*
 * Maps a Documento entity to its key fields through from; url is never set by from, so it stays
 * null until set through its setter.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Documento;

import lombok.Data;

/**
 * An issued document: its key (number, type, exercise) and the URL of its PDF.
 */
@Data
public class DocumentoDTO {

    private Long id;

    private Long documento;

    private Long tipoDocumento;

    private Long exercicio;

    private String url;

    /**
     * Copies id, number, type and exercise one by one; a null documento throws
     * NullPointerException on the first getter.
     */
    public static DocumentoDTO from(Documento documento) {
        final var dto = new DocumentoDTO();
        dto.setId(documento.getId());
        dto.setDocumento(documento.getDocumento());
        dto.setTipoDocumento(documento.getTipoDocumento());
        dto.setExercicio(documento.getExercicio());
        return dto;
    }
}
