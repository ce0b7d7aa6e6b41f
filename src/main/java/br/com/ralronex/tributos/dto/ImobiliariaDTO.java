/*
 * Flattens an Imobiliaria entity through of, replacing its CadastroGeral with that cadastro's type
 * code and number.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Imobiliaria;
import br.com.ralronex.tributos.domain.Pessoa;

import java.util.Objects;

import lombok.Data;

/**
 * A real-estate agency: its pessoa, the tipo and number of its own cadastro (when it has one) and whether it is active.
 */
@Data
public class ImobiliariaDTO {

    private Long id;

    private Pessoa pessoa;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Boolean ativo;

    public static ImobiliariaDTO of(Imobiliaria imobiliaria) {
        ImobiliariaDTO dto = new ImobiliariaDTO();
        dto.setId(imobiliaria.getId());
        dto.setPessoa(imobiliaria.getPessoa());
        // Without a cadastro, tipoCadastro and cadastroGeral stay null. With one, the type is
        // stored as its getValue code and the number as the cadastro's own cadastroGeral.
        if (Objects.nonNull(imobiliaria.getCadastroGeral())) {
            dto.setTipoCadastro(imobiliaria.getCadastroGeral().getTipoCadastro().getValue());
            dto.setCadastroGeral(imobiliaria.getCadastroGeral().getCadastroGeral());
        }
        dto.setAtivo(imobiliaria.getAtivo());
        return dto;
    }
}
