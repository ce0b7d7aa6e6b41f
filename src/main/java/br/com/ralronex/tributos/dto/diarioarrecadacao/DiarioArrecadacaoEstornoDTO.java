/*
 * Flat reversal row: the reversal date, movement type, payer document and name, the tributo code
 * and classification, and the amounts of payment and deduction reversed. It has only Lombok
 * accessors.
 */
package br.com.ralronex.tributos.dto.diarioarrecadacao;

import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * One reversal line of the daily collection journal (a payment or a credit reversed on a day).
 */
@Data
public class DiarioArrecadacaoEstornoDTO {

    private LocalDate dataEstorno;
    private TipoMovimento tipoMovimento;
    private String cpfCnpj;
    private String nome;
    private String codigoTributo;
    private ClassificacaoTributo classificacaoTributo;
    private BigDecimal valorEstornado;
    private BigDecimal valorDeducaoEstornada;
}
