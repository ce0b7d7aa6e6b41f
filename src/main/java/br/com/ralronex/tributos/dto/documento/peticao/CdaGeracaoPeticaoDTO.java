/*
 * Pairs a document id with a pessoa id; the all-arguments constructor takes them in that order.
 */
package br.com.ralronex.tributos.dto.documento.peticao;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A certidão de dívida ativa (document id) found for a petition lot, with its contribuinte (pessoa id).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CdaGeracaoPeticaoDTO {

    private Long idDocumento;

    private Long pessoa;
}
