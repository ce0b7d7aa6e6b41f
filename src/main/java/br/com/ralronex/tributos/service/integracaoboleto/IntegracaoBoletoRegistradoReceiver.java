/*
 * Routes boleto operations to the IntegracaoBoletoRegistrado implementation matching the barcode
 * type of the boleto's convention. At construction, the injected implementations are indexed by
 * that type. Generation runs the implementation's hooks in a fixed order and returns the barcode
 * data. A due-date change calls the bank first, then sets and saves the new date through
 * BloquetoService. Both paths log the elapsed time.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.service.BloquetoService;

import com.google.common.base.Stopwatch;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class IntegracaoBoletoRegistradoReceiver {

    /**
     * Filled once in the constructor and only read afterwards.
     */
    private Map<TipoCodigoBarras, IntegracaoBoletoRegistrado> services;
    private final BloquetoService bloquetoService;

    public IntegracaoBoletoRegistradoReceiver(List<IntegracaoBoletoRegistrado> services,
                                              BloquetoService bloquetoService) {
        // Collectors.toMap throws IllegalStateException when two implementations report the same
        // barcode type, so startup fails on duplicates.
        this.services = services.stream().collect(
                Collectors.toMap(IntegracaoBoletoRegistrado::getTipoCodigoBarras, Function.identity())
        );

        this.bloquetoService = bloquetoService;
    }

    public CodigoBarrasDTO receiveRequest(final Bloqueto boleto) {
        // An unsupported barcode type is rejected before any timing, logging or bank call.
        if (!this.services.containsKey(boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras())) {
            throw new IllegalArgumentException("Unknown request type: " + boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras());
        }

        Stopwatch stopwatch = Stopwatch.createStarted();

        log.info(String.format("Iniciando a integração de boleto/pix do banco %s para o boleto %d",
                Optional.ofNullable(boleto.getModeloBloqueto()).map(ModeloBoleto::getConvenio).map(Convenio::getBanco).map(Banco::getDescricao).orElse(""),
                boleto.getId()
        ));

        IntegracaoBoletoRegistrado integracaoBoletoRegistrado = this.services.get(boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras());
        // The hook order matters: the CNAB240 parameters are fetched before generation, and
        // afterGenerateBoleto writes the result onto the boleto. This method does not save the
        // boleto.
        integracaoBoletoRegistrado.beforeGenerateBoleto(boleto);
        ParametroCNAB240 parametroCNAB240 = integracaoBoletoRegistrado.getParametroCnab240ByBanco();
        CodigoBarrasDTO codigoBarrasDTO = integracaoBoletoRegistrado.generateBoleto(boleto, parametroCNAB240);
        integracaoBoletoRegistrado.afterGenerateBoleto(boleto, codigoBarrasDTO);

        stopwatch.stop();

        log.info(String.format("Integração de boleto/pix para o boleto %d finalizada com duração de %d m %d s %d ms",
                boleto.getId(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS)
        ));

        return codigoBarrasDTO;
    }

    public Bloqueto updateVencimentoBoleto(Bloqueto boleto, LocalDate vencimento) {
        if (!this.services.containsKey(boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras())) {
            throw new IllegalArgumentException("Unknown request type: " + boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras());
        }

        // When the new date equals the current one, the same instance is returned without
        // contacting the bank or saving. For example, a due date of 10/05 asked to become 10/05
        // returns immediately.
        if (boleto.getDataVencimento().equals(vencimento)) {
            return boleto;
        }

        Stopwatch stopwatch = Stopwatch.createStarted();

        log.info(String.format("Alterando o vencimento de %s para %s para o boleto %d",
                boleto.getDataVencimento(),
                vencimento,
                boleto.getId())
        );

        IntegracaoBoletoRegistrado integracaoBoletoRegistrado = this.services.get(boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras());
        // The bank is called before the local change. If it throws, as the default
        // NotImplementedException does, the date is neither changed nor saved.
        integracaoBoletoRegistrado.updateVencimentoBoleto(boleto, vencimento);

        boleto.setDataVencimento(vencimento);
        // Returns the entity given back by the save, not the argument.
        Bloqueto boletoAlterado = bloquetoService.save(boleto);

        stopwatch.stop();

        log.info(String.format("Alteração de vencimento para o boleto %d finalizada com duração de %d m %d s %d ms",
                boletoAlterado.getId(),
                stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS),
                stopwatch.elapsed(TimeUnit.MILLISECONDS)
        ));

        return boletoAlterado;
    }
}
