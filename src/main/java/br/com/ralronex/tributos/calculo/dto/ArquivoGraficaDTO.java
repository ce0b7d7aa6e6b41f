/*
 * Holds the result of generating a print lot's printer file: its generation date, the URL that
 * returns it, and the situação the calculation ended in.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The printer's file of a print lot: when it was generated, a URL that downloads it and the
 * situação the calculation was left in.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ArquivoGraficaDTO {

    private LocalDate dataGeracaoArquivo;

    private String url;

    private SituacaoCalculo situacaoCalculo;
}
