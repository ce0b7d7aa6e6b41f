/*
 * Copies the id, the Servico and the principal flag of a CadastroMobiliarioServico; the Servico is
 * passed by reference, so the DTO exposes the same object as the entity.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioServico;
import br.com.ralronex.tributos.domain.mobiliario.Servico;

import lombok.Data;

/**
 * A service (atividade) of a mobiliário cadastro.
 */
@Data
public class CadastroMobiliarioServicoDTO {

    private Long id;

    private Servico servico;

    private Boolean principal;

    public static CadastroMobiliarioServicoDTO from(CadastroMobiliarioServico cadastroMobiliarioServico) {
        CadastroMobiliarioServicoDTO dto = new CadastroMobiliarioServicoDTO();
        dto.setId(cadastroMobiliarioServico.getId());
        dto.setServico(cadastroMobiliarioServico.getServico());
        dto.setPrincipal(cadastroMobiliarioServico.getPrincipal());
        return dto;
    }
}
