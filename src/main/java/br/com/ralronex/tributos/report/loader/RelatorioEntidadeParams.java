/*
 * Builds the parameter map every report loader starts from, taken from the principal entidade and
 * the current day. Each loader gets its own new map and may add keys to it.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The parameters every report of the entidade receives: who issues it and when.
 */
final class RelatorioEntidadeParams {

    private RelatorioEntidadeParams() {
    }

    static Map<String, String> load(EntidadeRepository entidadeRepository) {
        // LinkedHashMap is mutable and keeps insertion order, which the loaders rely on when they
        // put their extra keys.
        Map<String, String> parametros = new LinkedHashMap<>();
        // A missing principal entidade does not fail: its three keys below become empty strings.
        Optional<Entidade> entidade = Optional.ofNullable(entidadeRepository.findByEntidadeprincipal());
        parametros.put("Entidade", entidade.map(Entidade::getId).map(String::valueOf).orElse(""));
        parametros.put("CnpjEntidade", entidade.map(Entidade::getCnpj).orElse(""));
        parametros.put("UfEntidade", entidade.map(Entidade::getUnidadeFederacao).orElse(""));
        // ISO yyyy-MM-dd form of the server's current day.
        parametros.put("DataEmissao", LocalDate.now().toString());
        return parametros;
    }
}
