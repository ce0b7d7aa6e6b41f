/*
 * Spring component that only delegates to RelatorioEntidadeParams, so the contract reports get the
 * shared entidade, CNPJ, UF and issue-date parameters and nothing of their own.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Parameters of the parcelamento contract and contract situation reports.
 */
@Component
@RequiredArgsConstructor
public class ContratoParcelamentoParamLoader {

    private final EntidadeRepository entidadeRepository;

    public Map<String, String> load() {
        return RelatorioEntidadeParams.load(entidadeRepository);
    }
}
