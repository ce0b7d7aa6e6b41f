/*
 * Spring component that starts from the shared entidade parameters and adds the simulation flag
 * for the dívida ativa book report.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Parameters of the dívida ativa book report; a simulation print is marked as such.
 */
@Component
@RequiredArgsConstructor
public class LivroDividaAtivaParamLoader {

    private final EntidadeRepository entidadeRepository;

    public Map<String, String> load(boolean simulacao) {
        Map<String, String> parametros = RelatorioEntidadeParams.load(entidadeRepository);
        // Put after the shared keys, so the LinkedHashMap keeps it last; true gives "S", false
        // gives "N".
        parametros.put("Simulacao", simulacao ? "S" : "N");
        return parametros;
    }
}
