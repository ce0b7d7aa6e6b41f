/*
 * Turns a stored CadastroImobiliario into the same shape the post DTO accepts, so a register read
 * back can be sent again. from copies the scalar fields and maps logradouro and bairro into
 * code-and-description pairs. It converts each owner through ProprietarioGeomaisDTO.from and hands
 * the imobiliário part, with the given land boletim, to ImobiliarioGeomaisDTO.from.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

/**
 * A stored imobiliário register in the shape the GIS sends it back, plus its id. The boletins of
 * segments and testadas are attached by the caller.
 */
@Getter
@Setter
public class CadastroGeralGeomaisDTO extends CadastroGeralPostGeomaisDTO {

    /**
     * The stored register's id, which the post shape does not carry.
     */
    private Long id;

    /**
     * Throws if the register's owner list is null or the boletim list is null, since both are
     * streamed; an empty boletim list gives an empty boletim.
     */
    public static CadastroGeralGeomaisDTO from(CadastroImobiliario cadastroImobiliario, List<BoletimImobiliarioTerreno> boletim) {
        CadastroGeralGeomaisDTO dto = new CadastroGeralGeomaisDTO();
        dto.setId(cadastroImobiliario.getId());
        dto.setCodigo(cadastroImobiliario.getCadastroGeral());
        dto.setTipo(cadastroImobiliario.getTipoCadastro());
        // A register without logradouro or bairro gets null here, not a reference with a null
        // code.
        dto.setLogradouro(Optional.ofNullable(cadastroImobiliario.getLogradouro())
                .map(logradouro -> CodigoGeomaisDTO.of(logradouro.getId(), logradouro.getDescricao())).orElse(null));
        dto.setNumero(cadastroImobiliario.getNumero());
        dto.setComplemento(cadastroImobiliario.getComplemento());
        dto.setBairro(Optional.ofNullable(cadastroImobiliario.getBairro())
                .map(bairro -> CodigoGeomaisDTO.of(bairro.getId(), bairro.getDescricao())).orElse(null));
        dto.setCep(cadastroImobiliario.getCep());
        dto.setProprietarios(cadastroImobiliario.getProprietarios().stream()
                .map(ProprietarioGeomaisDTO::from).collect(Collectors.toList()));
        dto.setImobiliario(ImobiliarioGeomaisDTO.from(cadastroImobiliario, boletim));
        return dto;
    }
}
