/*
 * Turns a boletim answer from a terreno, segmento or logradouro into one DTO: each from overload
 * reads only the ModeloResposta and the text, and of copies the ids. With no ModeloResposta,
 * resposta and campo stay null while the text is still copied. Such a DTO then fails the @NotNull
 * check on resposta when validated.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.BoletimLogradouro;
import br.com.ralronex.tributos.domain.ModeloResposta;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioSegmento;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;

import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * One answer of a boletim: the chosen ModeloResposta (and the field it answers) plus its text.
 */
@Data
public class BoletimGeomaisDTO {

    private Long campo;

    @NotNull
    private Long resposta;

    private String descricaoResposta;

    /**
     * The boletim itself must be non-null; the three overloads differ only in the source type.
     */
    public static BoletimGeomaisDTO from(BoletimImobiliarioTerreno boletim) {
        return of(boletim.getModeloResposta(), boletim.getDescricaoResposta());
    }

    public static BoletimGeomaisDTO from(BoletimImobiliarioSegmento boletim) {
        return of(boletim.getModeloResposta(), boletim.getDescricaoResposta());
    }

    public static BoletimGeomaisDTO from(BoletimLogradouro boletim) {
        return of(boletim.getModeloResposta(), boletim.getDescricaoResposta());
    }

    private static BoletimGeomaisDTO of(ModeloResposta modeloResposta, String descricaoResposta) {
        BoletimGeomaisDTO dto = new BoletimGeomaisDTO();
        Optional.ofNullable(modeloResposta).ifPresent(resposta -> {
            dto.setResposta(resposta.getId());
            // A response with no field leaves campo null; only the field's id is taken.
            dto.setCampo(Optional.ofNullable(resposta.getCampo()).map(campo -> campo.getId()).orElse(null));
        });
        dto.setDescricaoResposta(descricaoResposta);
        return dto;
    }
}
