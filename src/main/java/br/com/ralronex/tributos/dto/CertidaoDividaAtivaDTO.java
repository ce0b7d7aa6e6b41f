/*
 * Five Long fields with Lombok constructors; the all-args constructor takes them in declaration
 * order: idDocumento, entidade, exercicio, tipoDocumento, documento.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of a certidão de dívida ativa (a Documento) and its database id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CertidaoDividaAtivaDTO {

    private Long idDocumento;

    private Long entidade;

    private Long exercicio;

    private Long tipoDocumento;

    private Long documento;
}
