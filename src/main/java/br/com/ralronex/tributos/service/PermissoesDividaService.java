/*
 * Manages per-user divida permissions, keyed by entity, year, divida and user, each with inserir
 * and cancelar flags. save inserts or updates one record, and copiarPermissoes replaces the target
 * user's records with copies of the source user's and aligns the total-permission flag.
 * possuiPermissaoDividaByUsuario checks the logged-in user and grants everything when that user
 * has total permission. validaPermissaoDividaByUsuario turns a false answer into 403.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.DividaUsuario;
import br.com.ralronex.tributos.domain.DividaUsuarioId;
import br.com.ralronex.tributos.domain.Usuario;
import br.com.ralronex.tributos.dto.DividaUsuarioDTO;
import br.com.ralronex.tributos.dto.PermissaoDividaUsuarioDTO;
import br.com.ralronex.tributos.repository.PermissoesDividaRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.exception.PermissaoDividaException;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class PermissoesDividaService {

    private final PermissoesDividaRepository permissoesDividaRepository;
    private final ContextService contextService;
    private final UsuarioService usuarioService;

    public PermissoesDividaService(PermissoesDividaRepository permissoesDividaRepository, ContextService contextService,
        UsuarioService usuarioService) {
        this.permissoesDividaRepository = permissoesDividaRepository;
        this.contextService = contextService;
        this.usuarioService = usuarioService;
    }

    public List<DividaUsuarioDTO> getPermissoesDividaByUsuario(String usuario) {
        return permissoesDividaRepository.findByEntidadeAndExercicioAndUsuario(
            contextService.getEntidadePrincipal(), contextService.getExercicioAtual(), usuario);
    }

    /**
     * Insert or update: loads the row by its composite id or starts a new one, then overwrites
     * both flags with the DTO's values.
     */
    public DividaUsuario save(DividaUsuarioDTO dividaUsuarioDTO) {
        DividaUsuarioId dividaUsuarioId = DividaUsuarioId.of(
            dividaUsuarioDTO.getEntidade(),
            dividaUsuarioDTO.getExercicio(),
            dividaUsuarioDTO.getDivida(),
            dividaUsuarioDTO.getUsuario());

        DividaUsuario dividaUsuario = permissoesDividaRepository.findById(dividaUsuarioId)
            .orElseGet(DividaUsuario::new);

        dividaUsuario.setId(dividaUsuarioId);
        dividaUsuario.setInserir(dividaUsuarioDTO.getInserir());
        dividaUsuario.setCancelar(dividaUsuarioDTO.getCancelar());

        return permissoesDividaRepository.save(dividaUsuario);
    }

    public PermissaoDividaUsuarioDTO copiarPermissoes(String usuarioASerCopiado, String usuarioAReceber) {
        Usuario usuarioOrigem = usuarioService.findOne(usuarioASerCopiado);
        Usuario usuarioDestino = usuarioService.findOne(usuarioAReceber);
        Usuario usuario = usuarioDestino;

        // updatePermissaoTotalDivida is called only when the two users' flags differ, and the user
        // it returns goes into the result. The origin user's flag must be non-null, because equals
        // is called on it.
        if (!usuarioOrigem.getPermissaoTotalDivida().equals(usuarioDestino.getPermissaoTotalDivida())) {
            usuario = usuarioService.updatePermissaoTotalDivida(usuarioAReceber);
        }

        // The target's rows are deleted before the copies are saved, so the target ends with the
        // source's set and no leftovers.
        deleteAllByUsuario(usuarioAReceber);

        List<DividaUsuario> permissoesCopiadas = findByIdUsuario(usuarioASerCopiado);

        List<DividaUsuario> novasPermissoesUsuarioAReceber = permissoesCopiadas.stream()
            .map(permissao -> {
                // Each copy keeps entity, year and divida from the source row and puts the target
                // user in the key, with the same inserir and cancelar flags.
                DividaUsuarioId id = DividaUsuarioId.of(
                    permissao.getId().getEntidade(),
                    permissao.getId().getExercicio(),
                    permissao.getId().getDivida(),
                    usuarioAReceber);

                DividaUsuario dividaUsuario = new DividaUsuario();

                dividaUsuario.setId(id);
                dividaUsuario.setInserir(permissao.getInserir());
                dividaUsuario.setCancelar(permissao.getCancelar());

                return dividaUsuario;
            }).collect(Collectors.toList());

        // saveAll persists the copies; its returned list and the possibly updated user make up the
        // response.
        return PermissaoDividaUsuarioDTO.of(usuario, permissoesDividaRepository.saveAll(novasPermissoesUsuarioAReceber));
    }

    public List<DividaUsuario> findByIdUsuario(String usuario) {
        return permissoesDividaRepository.findByIdUsuario(usuario);
    }

    /**
     * Deletes by first loading every row for the user; a user with no rows deletes nothing.
     */
    public void deleteAllByUsuario(String usuario) {
        List<DividaUsuario> dividasUsuario = findByIdUsuario(usuario);
        permissoesDividaRepository.deleteAll(dividasUsuario);
    }

    /**
     * Turns a false from possuiPermissaoDividaByUsuario into 403 with the divida number. The 401
     * and 404 errors raised inside that check pass through unchanged.
     */
    public void validaPermissaoDividaByUsuario(Long entidade, Long exercicio, Long divida) {
        if (!possuiPermissaoDividaByUsuario(entidade, exercicio, divida)) {
            throw new PermissaoDividaException(HttpStatus.FORBIDDEN,
                String.format("Usuário não possui permissão na dívida: %s.", divida));
        }
    }

    /**
     * Requires a logged-in user and gives 401 otherwise. With total permission it returns true
     * without any row lookup. Otherwise a missing row for this entity, year, divida and user gives
     * 404, and an existing row answers with its inserir flag; cancelar is not consulted.
     */
    public Boolean possuiPermissaoDividaByUsuario(Long entidade, Long exercicio, Long divida) {
        if (Objects.isNull(SecurityUtils.getUserAise())) {
            throw new PermissaoDividaException(HttpStatus.UNAUTHORIZED,
                "Usuário não encontrado.");
        }
        Usuario usuario = usuarioService.findOne(SecurityUtils.getUserAise());

        Boolean permissaoTotalDivida = usuario.getPermissaoTotalDivida();

        if (permissaoTotalDivida) {
            return Boolean.TRUE;
        } else {

            DividaUsuario dividaUsuario = permissoesDividaRepository.findDividaPermissaoByDividaAndUsuario(
                entidade, exercicio, divida, SecurityUtils.getUserAise())
                .orElseThrow(() ->
                    new PermissaoDividaException(HttpStatus.NOT_FOUND,
                        String.format("Dívida não encontrada no cadastro de dívida do usuário: %s.", SecurityUtils.getUserAise())));

            return dividaUsuario.getInserir();
        }
    }
}
