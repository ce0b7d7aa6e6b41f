/*
 * Converts building segments in both directions. from copies the id, the sequência and the ids of
 * the segment's tipo and situação, leaving caracteristicas empty. The toEntity overloads build a
 * new segment from the cadastro number, the sequência and a tipo the caller looked up. The longer
 * overload also sets situação.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A building segment, identified within the cadastro by its sequência, with the answers of its
 * boletim.
 */
@Data
public class SegmentoGeomaisDTO {

    /**
     * Filled only by from; toEntity does not copy it, so each call yields a new entity without an
     * id.
     */
    private Long id;

    @NotNull
    private Long sequencia;

    @NotNull
    @Valid
    private IdGeomaisDTO tipo;

    @Valid
    private IdGeomaisDTO situacao;

    @Valid
    private List<BoletimGeomaisDTO> caracteristicas = new ArrayList<>();

    static SegmentoGeomaisDTO from(CadastroImobiliarioSegmento segmento) {
        SegmentoGeomaisDTO dto = new SegmentoGeomaisDTO();
        dto.setId(segmento.getId());
        dto.setSequencia(segmento.getSequencia());
        dto.setTipo(Optional.ofNullable(segmento.getTipoSegmento())
                .map(tipoSegmento -> IdGeomaisDTO.of(tipoSegmento.getId(), null)).orElse(null));
        dto.setSituacao(Optional.ofNullable(segmento.getSituacaoSegmento())
                .map(situacaoSegmento -> IdGeomaisDTO.of(situacaoSegmento.getId(), null)).orElse(null));
        return dto;
    }

    /**
     * For a segment with no situação; situação is left unset.
     */
    public CadastroImobiliarioSegmento toEntity(Long cadastroGeral, TipoSegmento tipoSegmento) {
        CadastroImobiliarioSegmento segmento = new CadastroImobiliarioSegmento();
        segmento.setCadastroGeral(cadastroGeral);
        segmento.setSequencia(sequencia);
        segmento.setTipoSegmento(tipoSegmento);
        return segmento;
    }

    /**
     * Builds through the shorter overload, so anything added there also applies here.
     */
    public CadastroImobiliarioSegmento toEntity(Long cadastroGeral, TipoSegmento tipoSegmento,
            SituacaoSegmentoImob situacaoSegmento) {
        CadastroImobiliarioSegmento segmento = toEntity(cadastroGeral, tipoSegmento);
        segmento.setSituacaoSegmento(situacaoSegmento);
        return segmento;
    }
}
