/*
 * Wraps the per-file conference rows with column totals. The from method stores the list as given,
 * then sums the file value, the integrated value and the difference across all rows.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Function;

import lombok.Data;

@Data
public class ConferenciaArquivoComTotalizadorDTO {

    private List<ConferenciaArquivoDTO> arquivos;
    private BigDecimal totalValorArquivo;
    private BigDecimal totalValorIntegrado;
    private BigDecimal totalDiferenca;

    public static ConferenciaArquivoComTotalizadorDTO from(List<ConferenciaArquivoDTO> arquivos) {
        ConferenciaArquivoComTotalizadorDTO dto = new ConferenciaArquivoComTotalizadorDTO();
        // The list is kept by reference, so rows added to it afterwards are not reflected in the
        // totals computed below.
        dto.setArquivos(arquivos);
        dto.setTotalValorArquivo(somar(arquivos, ConferenciaArquivoDTO::getValorArquivo));
        dto.setTotalValorIntegrado(somar(arquivos, ConferenciaArquivoDTO::getValorIntegrado));
        dto.setTotalDiferenca(somar(arquivos, ConferenciaArquivoDTO::getDiferenca));
        return dto;
    }

    private static BigDecimal somar(List<ConferenciaArquivoDTO> arquivos, Function<ConferenciaArquivoDTO, BigDecimal> valor) {
        // The sum starts at zero, so an empty list gives totals of 0. A null value in any row
        // makes add, or getDiferenca, throw. For example, rows of 100/90 and 50/50 give totals of
        // 150, 140 and 10.
        return arquivos.stream().map(valor).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
