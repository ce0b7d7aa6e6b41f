/*
 * A lot front that points to a logradouro testada through its section. from copies the id and
 * builds the section from the front's LogradouroTestada. toEntity links a new front to a
 * LogradouroTestada the caller resolved, and drops the id.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestada;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class TestadaGeomaisDTO {

    private Long id;

    @NotNull
    @Valid
    private SecaoGeomaisDTO secao;

    static TestadaGeomaisDTO from(CadastroImobiliarioTestada testada) {
        TestadaGeomaisDTO dto = new TestadaGeomaisDTO();
        dto.setId(testada.getId());
        // SecaoGeomaisDTO.from reads the section without a null check, so a front without a
        // logradouro testada throws.
        dto.setSecao(SecaoGeomaisDTO.from(testada.getLogradouroTestada()));
        return dto;
    }

    public CadastroImobiliarioTestada toEntity(LogradouroTestada logradouroTestada) {
        CadastroImobiliarioTestada testada = new CadastroImobiliarioTestada();
        testada.setLogradouroTestada(logradouroTestada);
        return testada;
    }
}
