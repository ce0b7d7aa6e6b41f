/*
 * Spring component that starts from the shared entidade parameters and adds the exercício of the
 * petition document.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Parameters of the dívida ativa petition report: the entidade's and the exercício of the petition document.
 */
@Component
@RequiredArgsConstructor
public class PeticaoDividaAtivaParamLoader {

    private final EntidadeRepository entidadeRepository;

    public Map<String, String> load(Long exercicio) {
        Map<String, String> parametros = RelatorioEntidadeParams.load(entidadeRepository);
        // String.valueOf turns a null exercicio into the text "null", not an empty value.
        parametros.put("Exercicio", String.valueOf(exercicio));
        return parametros;
    }
}
