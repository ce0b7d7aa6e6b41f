/*
 * Hand-written lookups of the cadastro a CNPJ belongs to: by the full CNPJ, by its root, or among
 * avulso cadastros. Each returns empty when nothing matches.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.BaixaAutomaticaCadastroDTO;

import java.util.Optional;

public interface BaixaAutomaticaDetalheRepositoryCustom {

    Optional<BaixaAutomaticaCadastroDTO> findCadastroMobiliarioByCnpj(String cnpj);

    Optional<BaixaAutomaticaCadastroDTO> findCadastroMobiliarioByCnpjRaiz(String cnpj);

    Optional<BaixaAutomaticaCadastroDTO> findCadastroAvulsoByCnpj(String cnpj);
}
