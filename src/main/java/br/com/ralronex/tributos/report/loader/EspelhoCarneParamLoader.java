/*
 * Spring component delegating to RelatorioEntidadeParams; the carnê mirror report receives only
 * the shared entidade and issue-date parameters.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Parameters of the carnê mirror report.
 */
@Component
@RequiredArgsConstructor
public class EspelhoCarneParamLoader {

    private final EntidadeRepository entidadeRepository;

    public Map<String, String> load() {
        return RelatorioEntidadeParams.load(entidadeRepository);
    }
}
