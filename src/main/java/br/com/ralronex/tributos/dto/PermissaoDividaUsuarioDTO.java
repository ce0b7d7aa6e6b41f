/*
 * Builds a user's dívida permission view from the user and its DividaUsuario rows, flattening each
 * row's composite id into a DividaUsuarioDTO with its inserir and cancelar flags.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DividaUsuario;
import br.com.ralronex.tributos.domain.Usuario;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * A user's dívida permissions: whether the user may use every dívida, and the single ones.
 */
@Data
public class PermissaoDividaUsuarioDTO {

    private String usuario;

    private Boolean permissaoTotalDivida;

    private List<DividaUsuarioDTO> dividas;

    /**
     * Copies the user's id and total-permission flag as they are; the rows are mapped one to one
     * in order, so an empty list gives an empty list and duplicate rows stay.
     */
    public static PermissaoDividaUsuarioDTO of(Usuario usuario, List<DividaUsuario> dividas) {
        PermissaoDividaUsuarioDTO dto = new PermissaoDividaUsuarioDTO();
        dto.setUsuario(usuario.getId());
        dto.setPermissaoTotalDivida(usuario.getPermissaoTotalDivida());
        dto.setDividas(dividas.stream()
                .map(divida -> new DividaUsuarioDTO(divida.getId().getEntidade(), divida.getId().getExercicio(),
                        divida.getId().getDivida(), divida.getId().getUsuario(), divida.getInserir(), divida.getCancelar()))
                .collect(Collectors.toList()));
        return dto;
    }
}
