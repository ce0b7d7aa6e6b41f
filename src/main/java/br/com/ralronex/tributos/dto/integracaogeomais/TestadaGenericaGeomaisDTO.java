/*
 * A generic front tied only to a logradouro. from copies the id and the logradouro's code and
 * description. toEntity builds a new ImobiliarioTestadaGenerica from a Logradouro the caller has
 * already resolved, without the id.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.imobiliario.ImobiliarioTestadaGenerica;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class TestadaGenericaGeomaisDTO {

    /**
     * Output only; toEntity does not carry it.
     */
    private Long id;

    @NotNull
    @Valid
    private CodigoGeomaisDTO logradouro;

    static TestadaGenericaGeomaisDTO from(ImobiliarioTestadaGenerica testadaGenerica) {
        TestadaGenericaGeomaisDTO dto = new TestadaGenericaGeomaisDTO();
        dto.setId(testadaGenerica.getId());
        // Throws if the stored generic front has no logradouro.
        dto.setLogradouro(CodigoGeomaisDTO.of(testadaGenerica.getLogradouro().getId(), testadaGenerica.getLogradouro().getDescricao()));
        return dto;
    }

    public ImobiliarioTestadaGenerica toEntity(Logradouro logradouro) {
        ImobiliarioTestadaGenerica testadaGenerica = new ImobiliarioTestadaGenerica();
        testadaGenerica.setLogradouro(logradouro);
        return testadaGenerica;
    }
}
