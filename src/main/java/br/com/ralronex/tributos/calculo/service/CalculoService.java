/*
 * Moves a calculation through its stages. calcularByCadastroSemCompilarFormulas evaluates the
 * compiled formulas for one cadastro geral, and gerarDebitoCadastroConsistente launches each debit
 * through GeraDebitoService. The two updateSituacao…Se… methods count what is still missing and
 * set the situação accordingly. Every situação change goes through updateSituacaoCalculo, which
 * loads the calculation by id and saves it. Formula evaluation is delegated to
 * CalculoTributoExecucaoService, and reads use CrudService's entity manager directly.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoResultado;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioAvaliacao;
import br.com.ralronex.tributos.service.GeraDebitoService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Calculations: their situação through the batch stages and the debits generated from their
 * consistent cadastros.
 */
@Service
public class CalculoService extends CrudService<Calculo, Long> {

    private final GeraDebitoService geraDebitoService;

    private final CalculoTributoExecucaoService calculoTributoExecucaoService;

    /**
     * GeraDebitoService is injected lazily, so a proxy is injected and the real bean is resolved
     * only on its first call.
     */
    public CalculoService(@Lazy GeraDebitoService geraDebitoService, CalculoTributoExecucaoService calculoTributoExecucaoService) {
        this.geraDebitoService = geraDebitoService;
        this.calculoTributoExecucaoService = calculoTributoExecucaoService;
    }

    /**
     * Calculates, with the formulas already compiled, the tributos of each dívida of the calculation
     * for one cadastro (its CalculoCadastro rows): the formulas read the cadastro, the exercício and
     * its current venal values. A dívida whose total stays below the minimum value of a debit
     * (parametroIsencaoValorMinimo) is exempt: its values become deductions. A formula that fails
     * leaves the cadastro inconsistent, with the error.
     */
    @Transactional
    public List<CalculoCadastro> calcularByCadastroSemCompilarFormulas(Calculo calculo, List<CalculoTributo> tributos, Long idCadastroGeral,
                                                                      String parametroIsencaoValorMinimo) {
        // Loads every CalculoCadastro row of this calculation for the given cadastro geral, in id
        // order.
        List<CalculoCadastro> cadastros = getEm().createQuery("select cc from CalculoCadastro cc where cc.calculo.id = :idCalculo "
                        + "and cc.cadastro.id = :idCadastroGeral order by cc.id", CalculoCadastro.class)
                .setParameter("idCalculo", calculo.getId()).setParameter("idCadastroGeral", idCadastroGeral).getResultList();
        // A blank parameter gives a minimum of zero, which disables the exemption because no
        // positive total is below zero. A non-numeric value throws NumberFormatException here,
        // before any cadastro is touched.
        BigDecimal valorMinimo = StringUtils.isBlank(parametroIsencaoValorMinimo) ? BigDecimal.ZERO : new BigDecimal(parametroIsencaoValorMinimo.trim());
        cadastros.forEach(calculoCadastro -> {
            // Old results are dropped first, so a recalculation replaces them instead of adding a
            // second set.
            calculoCadastro.getResultados().clear();
            // Built outside the try, so a failure while reading the avaliação propagates instead
            // of marking the cadastro inconsistent.
            Map<String, Object> variaveis = variaveis(calculo, calculoCadastro);
            try {
                // Only the tributos of the cadastro's dívida are evaluated, matched by tributo
                // code; the other compiled tributos are skipped.
                Set<String> tributosDaDivida = calculoCadastro.getDivida().getTributos().stream()
                        .map(dividaTributo -> dividaTributo.getId().getTributo()).collect(Collectors.toSet());
                tributos.stream().filter(tributo -> tributosDaDivida.contains(tributo.getTributo().getTributo())).forEach(tributo -> {
                    CalculoResultado resultado = new CalculoResultado();
                    resultado.setCalculoCadastro(calculoCadastro);
                    resultado.setCalculoTributo(tributo);
                    resultado.setValor(calculoTributoExecucaoService.executar(tributo, variaveis));
                    resultado.setValorBaseCalculo(resultado.getValor());
                    // The venal values are summed over the resultados: the first holds them, the others zero.
                    boolean primeiro = calculoCadastro.getResultados().isEmpty();
                    // With two tributos and a territorial value of 50000, the first result stores
                    // 50000 and the second 0, so the ITENS sum still gives 50000.
                    resultado.setValorVenalTerritorial(primeiro ? (BigDecimal) variaveis.get("valorVenalTerritorial") : BigDecimal.ZERO);
                    resultado.setValorVenalPredial(primeiro ? (BigDecimal) variaveis.get("valorVenalPredial") : BigDecimal.ZERO);
                    calculoCadastro.getResultados().add(resultado);
                });
                BigDecimal total = calculoCadastro.getResultados().stream().map(CalculoResultado::getValor).reduce(BigDecimal.ZERO, BigDecimal::add);
                // The exemption applies only to a positive total below the minimum. With a minimum
                // of 10.00 and results of 4.00 and 3.50, the total of 7.50 moves each value into
                // its deductions and leaves 0. A total of exactly 10.00, or of 0, is kept as it
                // is.
                if (total.signum() > 0 && total.compareTo(valorMinimo) < 0) {
                    calculoCadastro.getResultados().forEach(resultado -> {
                        resultado.setValorDeducoes(resultado.getValor());
                        resultado.setValor(BigDecimal.ZERO);
                    });
                }
                // Reaching this point means every formula ran, so any earlier inconsistency
                // message is cleared.
                calculoCadastro.setConsistente(Boolean.TRUE);
                calculoCadastro.setInconsistencia(null);
            } catch (RuntimeException e) {
                // Results from tributos evaluated before the failure are discarded, so an
                // inconsistent cadastro never keeps results, and the exception message becomes the
                // inconsistency.
                calculoCadastro.getResultados().clear();
                calculoCadastro.setConsistente(Boolean.FALSE);
                calculoCadastro.setInconsistencia(e.getMessage());
            }
        });
        return cadastros;
    }

    /**
     * The formulas read "cadastro", "exercicio", and the venal values of the cadastro's most
     * recent avaliação, meaning the one with the highest sequencia. Without any avaliação, both
     * venal values are zero rather than null.
     */
    private Map<String, Object> variaveis(Calculo calculo, CalculoCadastro calculoCadastro) {
        Map<String, Object> variaveis = new HashMap<>();
        variaveis.put("cadastro", calculoCadastro.getCadastro());
        variaveis.put("exercicio", calculo.getExercicio());
        List<CadastroImobiliarioAvaliacao> avaliacoes = getEm().createQuery("select a from CadastroImobiliarioAvaliacao a "
                        + "where a.tipoCadastro = :tipoCadastro and a.cadastroGeral = :cadastroGeral order by a.sequencia desc",
                        CadastroImobiliarioAvaliacao.class)
                .setParameter("tipoCadastro", calculoCadastro.getCadastro().getTipoCadastro().getValue())
                .setParameter("cadastroGeral", calculoCadastro.getCadastro().getCadastroGeral()).setMaxResults(1).getResultList();
        variaveis.put("valorVenalTerritorial", avaliacoes.stream().findFirst().map(CadastroImobiliarioAvaliacao::getValorVenalTerritorial)
                .orElse(BigDecimal.ZERO));
        variaveis.put("valorVenalPredial", avaliacoes.stream().findFirst().map(CadastroImobiliarioAvaliacao::getValorVenalPredial)
                .orElse(BigDecimal.ZERO));
        return variaveis;
    }

    /**
     * SIMULACAO_GERADA once every consistent cadastro of the calculation has its results; else
     * ERRO_SIMULACAO.
     */
    @Transactional
    public void updateSituacaoSimulacaoGeradaSeTodosCadastrosCalculados(Long idCalculo) {
        // Only consistent cadastros are counted, so inconsistent ones never hold the situação
        // back. A calculation with no consistent cadastro counts 0 and becomes SIMULACAO_GERADA.
        Long naoCalculados = getEm().createQuery("select count(cc) from CalculoCadastro cc where cc.calculo.id = :idCalculo "
                        + "and cc.consistente = :consistente and cc.resultados is empty", Long.class)
                .setParameter("idCalculo", idCalculo).setParameter("consistente", Boolean.TRUE).getSingleResult();
        updateSituacaoCalculo(idCalculo, naoCalculados == 0 ? SituacaoCalculo.SIMULACAO_GERADA : SituacaoCalculo.ERRO_SIMULACAO);
    }

    public Calculo findCalculoById(Long id) {
        // Unlike findById, a missing id throws a validation error that names the id, so callers
        // never get an empty result.
        return findById(id).orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado cálculo com id %d.", id)));
    }

    /**
     * Overridden so that the generic findOne also throws for a missing calculation.
     */
    @Override
    public Calculo findOne(Long id) {
        return findCalculoById(id);
    }

    /**
     * The debit of a consistent cadastro, launched for the entidade from the tributos calculated;
     * the cadastro keeps it.
     */
    @Transactional
    public CalculoCadastro gerarDebitoCadastroConsistente(CalculoCadastro calculoCadastro, Long entidade) {
        // A null consistente counts as inconsistent. The error names the cadastro geral, the
        // calculation id and the inconsistency text.
        if (!Boolean.TRUE.equals(calculoCadastro.getConsistente())) {
            throw new EloValidationException(String.format("O cadastro %d do cálculo %d está inconsistente: %s",
                    calculoCadastro.getCadastro().getCadastroGeral(), calculoCadastro.getCalculo().getId(), calculoCadastro.getInconsistencia()));
        }
        // An existing debit is kept, so calling this again for the same cadastro launches nothing
        // new.
        if (calculoCadastro.getDebito() == null) {
            calculoCadastro.setDebito(geraDebitoService.generateDebitoCalculo(calculoCadastro, entidade));
        }
        return calculoCadastro;
    }

    /**
     * Writes the calculated values of the cadastro (its tributos, bases, deductions and venal
     * values), which the debit was generated from.
     */
    @Transactional
    public void salvarCamposDinamicosCalculo(CalculoCadastro calculoCadastro) {
        // Persists nothing itself: it points each resultado at the cadastro and each dedução at
        // its resultado, so the back-references agree with the collections when the transaction
        // flushes.
        calculoCadastro.getResultados().forEach(resultado -> {
            resultado.setCalculoCadastro(calculoCadastro);
            resultado.getDeducoes().forEach(deducao -> deducao.setCalculoResultado(resultado));
        });
    }

    @Transactional
    public void updateSituacaoCalculo(Long idCalculo, SituacaoCalculo situacao) {
        // Throws the same validation error as findCalculoById when the calculation does not exist,
        // leaving the situação unchanged.
        Calculo calculo = findCalculoById(idCalculo);
        calculo.setSituacao(situacao);
        save(calculo, null);
    }

    /**
     * DEBITO_GERADO once every consistent cadastro has its debit; else ERRO_GERACAO_DEBITO.
     */
    @Transactional
    public void updateSituacaoDebitoGeradoSeTodosCadastrosConsistentesComDebito(Long idCalculo) {
        // As in the simulation check, only consistent cadastros count, so a calculation with none
        // becomes DEBITO_GERADO.
        Long semDebito = getEm().createQuery("select count(cc) from CalculoCadastro cc where cc.calculo.id = :idCalculo "
                        + "and cc.consistente = :consistente and cc.debito is null", Long.class)
                .setParameter("idCalculo", idCalculo).setParameter("consistente", Boolean.TRUE).getSingleResult();
        updateSituacaoCalculo(idCalculo, semDebito == 0 ? SituacaoCalculo.DEBITO_GERADO : SituacaoCalculo.ERRO_GERACAO_DEBITO);
    }
}
