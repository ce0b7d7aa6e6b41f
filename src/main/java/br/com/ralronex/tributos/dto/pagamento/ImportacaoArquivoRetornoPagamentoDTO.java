/*
 * Form-bound fields with no logic.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;

import java.time.LocalDate;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * The form fields sent with a bank return file: the convênio it belongs to, its kind, and the
 * movement date of the lot it becomes (the credit date defaults to the file's).
 */
@Data
public class ImportacaoArquivoRetornoPagamentoDTO {

    private Long convenio;

    private TipoArquivoRetornoPagamento tipoArquivo;

    /**
     * Both dates bind request parameters in ISO yyyy-MM-dd form rather than the locale's date
     * format.
     */
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate dataMovimento;

    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate dataCredito;

    private String nomeArquivo;

    private String observacao;
}
