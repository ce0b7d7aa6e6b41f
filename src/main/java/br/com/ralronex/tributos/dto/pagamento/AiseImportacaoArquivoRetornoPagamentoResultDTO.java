/*
 * Result counters for a return file import. They start at zero and an empty list, so a file with
 * no payment lines reports zero records, a zero total and no inconsistências instead of nulls.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The lot a return file became: how many payment lines it held and their total, and the lines
 * that could not be read.
 */
@Data
public class AiseImportacaoArquivoRetornoPagamentoResultDTO {

    private Long entidade;

    private Long exercicio;

    private Long lote;

    private Long quantidadeRegistros = 0L;

    private BigDecimal valorTotal = BigDecimal.ZERO;

    private List<String> inconsistencias = new ArrayList<>();
}
