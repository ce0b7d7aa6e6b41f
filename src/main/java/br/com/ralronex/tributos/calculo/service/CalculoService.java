package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.service.GeraDebitoService;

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

    public CalculoService(@Lazy GeraDebitoService geraDebitoService) {
        this.geraDebitoService = geraDebitoService;
    }

    public Calculo findCalculoById(Long id) {
        return findById(id).orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado cálculo com id %d.", id)));
    }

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
        if (!Boolean.TRUE.equals(calculoCadastro.getConsistente())) {
            throw new EloValidationException(String.format("O cadastro %d do cálculo %d está inconsistente: %s",
                    calculoCadastro.getCadastro().getCadastroGeral(), calculoCadastro.getCalculo().getId(), calculoCadastro.getInconsistencia()));
        }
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
        calculoCadastro.getResultados().forEach(resultado -> {
            resultado.setCalculoCadastro(calculoCadastro);
            resultado.getDeducoes().forEach(deducao -> deducao.setCalculoResultado(resultado));
        });
    }

    @Transactional
    public void updateSituacaoCalculo(Long idCalculo, SituacaoCalculo situacao) {
        Calculo calculo = findCalculoById(idCalculo);
        calculo.setSituacao(situacao);
        save(calculo, null);
    }

    /**
     * DEBITO_GERADO once every consistent cadastro has its debit; else ERRO_GERACAO_DEBITO.
     */
    @Transactional
    public void updateSituacaoDebitoGeradoSeTodosCadastrosConsistentesComDebito(Long idCalculo) {
        Long semDebito = getEm().createQuery("select count(cc) from CalculoCadastro cc where cc.calculo.id = :idCalculo "
                        + "and cc.consistente = :consistente and cc.debito is null", Long.class)
                .setParameter("idCalculo", idCalculo).setParameter("consistente", Boolean.TRUE).getSingleResult();
        updateSituacaoCalculo(idCalculo, semDebito == 0 ? SituacaoCalculo.DEBITO_GERADO : SituacaoCalculo.ERRO_GERACAO_DEBITO);
    }
}
