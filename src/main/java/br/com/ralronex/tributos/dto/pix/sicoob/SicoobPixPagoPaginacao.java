/*
 * Paging block of a received-PIX query. Unknown fields are ignored, and any count missing from the
 * JSON stays null.
 */
package br.com.ralronex.tributos.dto.pix.sicoob;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SicoobPixPagoPaginacao {

    private Integer paginaAtual;

    private Integer itensPorPagina;

    private Integer quantidadeDePaginas;

    private Integer quantidadeTotalDeItens;
}
