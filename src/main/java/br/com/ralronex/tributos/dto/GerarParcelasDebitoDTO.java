/*
 * Parcela-generation request: the count, the first parcela number (1 unless set), the first due
 * date and the tributos to split.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Splits the tributos of a manual debit into monthly parcelas.
 */
@Data
public class GerarParcelasDebitoDTO {

    private Long quantidadeParcelas;

    private Long parcelaInicial = 1L;

    private LocalDate dataVencimentoInicial;

    private List<DebitoManualTributoDTO> tributos = new ArrayList<>();
}
