/*
 * Flat view of a print lot, built from the entity by of, that returns lot data without the entity
 * graph.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;

import java.time.LocalDate;
import java.util.UUID;

import lombok.Data;

/**
 * A print lot of a calculation and the printer's file made of it.
 */
@Data
public class CalculoLoteImpressaoDTO {

    private Long id;

    private Long idCalculoGeracaoLote;

    private String descricao;

    private Long ordem;

    private Long quantidadeItens;

    /**
     * Null until the lot's printer file is generated; CalculoLoteImpressaoRepository counts a lot
     * with this null as still lacking its file.
     */
    private UUID idArquivoGrafica;

    private LocalDate dataGeracaoArquivo;

    public static CalculoLoteImpressaoDTO of(CalculoLoteImpressao lote) {
        CalculoLoteImpressaoDTO dto = new CalculoLoteImpressaoDTO();
        dto.setId(lote.getId());
        // Requires the lot to be linked to its calculoGeracaoLote; only that lot's id is copied.
        dto.setIdCalculoGeracaoLote(lote.getCalculoGeracaoLote().getId());
        dto.setDescricao(lote.getDescricao());
        dto.setOrdem(lote.getOrdem());
        dto.setQuantidadeItens(lote.getQuantidadeItens());
        dto.setIdArquivoGrafica(lote.getIdArquivoGrafica());
        dto.setDataGeracaoArquivo(lote.getDataGeracaoArquivo());
        return dto;
    }
}
