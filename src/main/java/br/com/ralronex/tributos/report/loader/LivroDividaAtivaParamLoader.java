package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Parameters of the dívida ativa book report; a draft (rascunho) is marked as such.
 */
@Component
@RequiredArgsConstructor
public class LivroDividaAtivaParamLoader {

    private final EntidadeRepository entidadeRepository;

    public Map<String, String> load(boolean rascunho) {
        Map<String, String> parametros = RelatorioEntidadeParams.load(entidadeRepository);
        parametros.put("Rascunho", rascunho ? "S" : "N");
        return parametros;
    }
}
