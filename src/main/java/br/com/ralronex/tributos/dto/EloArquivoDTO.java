/*
 * Describes a stored file without its content: its name, MIME type, size, creation time and the
 * user recorded on it.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A stored file of a cadastro as listed on its images tab.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EloArquivoDTO {

    private Long id;

    private String nome;

    private String contentType;

    private Long tamanho;

    private LocalDateTime dataCriacao;

    private String usuario;
}
