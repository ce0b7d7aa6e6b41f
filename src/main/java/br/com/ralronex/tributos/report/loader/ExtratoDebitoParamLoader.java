/*
 * Spring component delegating to RelatorioEntidadeParams, so the debt statement gets only the
 * common entidade and issue-date parameters.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Parameters of the debt statement report.
 */
@Component
@RequiredArgsConstructor
public class ExtratoDebitoParamLoader {

    private final EntidadeRepository entidadeRepository;

    public Map<String, String> load() {
        return RelatorioEntidadeParams.load(entidadeRepository);
    }
}
