/*
 * Flattens a Comunicado entity and its composite id into a plain search-result row through the
 * static from factory; Lombok supplies the accessors.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Comunicado;

import java.util.UUID;

import lombok.Data;

/**
 * A comunicado in a search result.
 */
@Data
public class ComunicadoDTO {

    private Long entidade;

    private Long exercicio;

    private Long idComunicado;

    private SituacaoComunicado situacao;

    private Boolean enderecosValidados;

    private UUID idArquivoImpressao;

    /**
     * Reads the three key parts through comunicado.getId(), so a null comunicado or a null id
     * throws NullPointerException; the situation, validation flag and print-file UUID are copied
     * as they are.
     */
    public static ComunicadoDTO from(Comunicado comunicado) {
        ComunicadoDTO dto = new ComunicadoDTO();
        dto.setEntidade(comunicado.getId().getEntidade());
        dto.setExercicio(comunicado.getId().getExercicio());
        dto.setIdComunicado(comunicado.getId().getIdComunicado());
        dto.setSituacao(comunicado.getSituacao());
        dto.setEnderecosValidados(comunicado.getEnderecosValidados());
        dto.setIdArquivoImpressao(comunicado.getIdArquivoImpressao());
        return dto;
    }
}
