/*
 * Describes a logradouro testada by its id, its face of the quadra and its logradouro as code and
 * description. TestadaGeomaisDTO embeds it as a front's section. from leaves caracteristicas
 * empty.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.LogradouroTestada;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * The logradouro testada (section) a front of the lot is on, with the answers of its boletim.
 */
@Data
public class SecaoGeomaisDTO {

    /**
     * The only field that identifies the section, hence required.
     */
    @NotNull
    private Long id;

    private String faceQuadra;

    private CodigoGeomaisDTO logradouro;

    private List<BoletimGeomaisDTO> caracteristicas = new ArrayList<>();

    static SecaoGeomaisDTO from(LogradouroTestada logradouroTestada) {
        SecaoGeomaisDTO dto = new SecaoGeomaisDTO();
        dto.setId(logradouroTestada.getId());
        dto.setFaceQuadra(logradouroTestada.getFaceQuadra());
        dto.setLogradouro(Optional.ofNullable(logradouroTestada.getLogradouro())
                .map(logradouro -> CodigoGeomaisDTO.of(logradouro.getId(), logradouro.getDescricao()))
                .orElse(null));
        return dto;
    }
}
