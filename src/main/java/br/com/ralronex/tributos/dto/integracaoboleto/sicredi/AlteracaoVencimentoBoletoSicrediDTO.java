/*
 * Builds the bank's due-date change instruction for one registered boleto. from copies the
 * beneficiary codes out of the boleto's convenio, left-padding each with zeros. It then adds the
 * boleto's nosso número and the new date in the emission DTO's date pattern, and fixes the command
 * to ALTERACAO_VENCIMENTO.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicredi;

import br.com.ralronex.tributos.domain.Agencia;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

/**
 * Instruction to the bank to move a registered boleto's due date.
 */
@Data
public class AlteracaoVencimentoBoletoSicrediDTO {

    /**
     * The command text sent in instrucaoComando; from always sets it.
     */
    static final String ALTERACAO_VENCIMENTO = "ALTERACAO_VENCIMENTO";

    private String agencia;

    private String posto;

    private String cedente;

    private String nossoNumero;

    private String instrucaoComando;

    /**
     * The new due date, dd/MM/yyyy.
     */
    private String dataVencimento;

    public static AlteracaoVencimentoBoletoSicrediDTO from(Bloqueto boleto, LocalDate vencimento) {
        AlteracaoVencimentoBoletoSicrediDTO dto = new AlteracaoVencimentoBoletoSicrediDTO();
        // The boleto, its ModeloBloqueto and that convenio must be non-null; only the convenio's
        // own fields are null-guarded below.
        Convenio convenio = boleto.getModeloBloqueto().getConvenio();
        // A missing link (no bank account or no agência) leaves agencia null instead of failing; a
        // present code is padded to four characters, e.g. 812 becomes 0812, and a longer one is
        // kept as is.
        dto.setAgencia(Optional.ofNullable(convenio.getContaBancaria()).map(ContaBancaria::getAgencia).map(Agencia::getAgencia)
                .map(agencia -> StringUtils.leftPad(agencia, 4, '0')).orElse(null));
        // Posto is padded to two characters and cedente to five, e.g. 7 becomes 07 and 123 becomes
        // 00123; a null code stays null.
        dto.setPosto(Optional.ofNullable(convenio.getCodigoPosto()).map(posto -> StringUtils.leftPad(posto, 2, '0')).orElse(null));
        dto.setCedente(Optional.ofNullable(convenio.getCodigoCedente()).map(cedente -> StringUtils.leftPad(cedente, 5, '0')).orElse(null));
        dto.setNossoNumero(boleto.getNossoNumero());
        dto.setInstrucaoComando(ALTERACAO_VENCIMENTO);
        // Reuses the emission DTO's formatter, so both instructions send dates as dd/MM/yyyy.
        dto.setDataVencimento(EmissaoBoletoSicrediDTO.FORMATO_DATA.format(vencimento));
        return dto;
    }
}
