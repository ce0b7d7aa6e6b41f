/*
 * Contract for a bank-specific registered boleto integration. IntegracaoBoletoRegistradoReceiver
 * picks an implementation by its barcode type and calls beforeGenerateBoleto,
 * getParametroCnab240ByBanco, generateBoleto and afterGenerateBoleto, in that order. The default
 * hooks do nothing before generation, and copy the generation result onto the boleto after it.
 * Due-date changes are refused unless an implementation overrides them.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ResultadoAlteracaoBoletoDTO;

import java.time.LocalDate;

import org.apache.commons.lang3.NotImplementedException;

public interface IntegracaoBoletoRegistrado {

    CodigoBarrasDTO generateBoleto(Bloqueto boleto, ParametroCNAB240 parametroCnab240);

    ParametroCNAB240 getParametroCnab240ByBanco();

    /**
     * Used as the map key in the receiver, so each implementation must return a different value.
     */
    TipoCodigoBarras getTipoCodigoBarras();

    default void beforeGenerateBoleto(Bloqueto boleto) {
        // Ponto de extensão executado antes de gerar um boleto
    }

    /**
     * Marks the boleto as registered online and takes the check digit and formatted barcode from
     * the DTO, but does not persist anything.
     */
    default void afterGenerateBoleto(Bloqueto boleto, CodigoBarrasDTO codigoBarrasDTO) {
        // Atualiza o boleto com os dados retornados pela geração
        boleto.setDvNossoNumero(codigoBarrasDTO.getDvNossoNumero());
        boleto.setCodigoBarrasFormatado(codigoBarrasDTO.getCodigoBarrasFormatado());
        boleto.setRegistroOnline(Boolean.TRUE);
    }

    default ResultadoAlteracaoBoletoDTO updateVencimentoBoleto(Bloqueto boleto, LocalDate vencimento) {
        // Default for banks without this feature: throws NotImplementedException with the bank id
        // taken from the boleto's model, convention and bank chain.
        throw new NotImplementedException(
                String.format(
                        "Não existe integração para alteração de vencimento para o banco %d.",
                        boleto.getModeloBloqueto().getConvenio().getBanco().getId()
                )
        );
    }
}
