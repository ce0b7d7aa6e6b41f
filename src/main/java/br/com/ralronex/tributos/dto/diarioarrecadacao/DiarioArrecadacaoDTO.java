/*
 * Flat journal row with the payer's person type, document and name, the tributo's code, type
 * description, origin, classification and legal situation, the operation code, and the collected
 * and deducted amounts. It has no behaviour beyond Lombok's accessors.
 */
package br.com.ralronex.tributos.dto.diarioarrecadacao;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.SituacaoLegal;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * One line of the daily collection journal sent to the audit court: what a taxpayer paid of a
 * tributo on a day, under an operation type.
 */
@Data
public class DiarioArrecadacaoDTO {

    private LocalDate dataArrecadacao;
    private TipoPessoa tipoPessoa;
    private String cpfCnpj;
    private String nome;
    private String codigoTributo;
    private String descricaoTipoTributo;
    /**
     * The origin is kept as its enum constant; TipoOrigemReceita maps each constant to its stored
     * Long code.
     */
    private TipoOrigemReceita tipoOrigemReceita;
    private ClassificacaoTributo classificacaoTributo;
    private SituacaoLegal situacaoLegal;
    private String codigoTipoOperacao;
    private BigDecimal valorArrecadado;
    private BigDecimal valorDeducao;
}
