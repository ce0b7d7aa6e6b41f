/*
 * Gathers one SIM-AM generation request: which file, for which entidade and period, up to which
 * date, and whether an existing load is replaced.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.enums.TipoArquivoSimAm;

import java.time.LocalDate;

import lombok.Data;

@Data
public class SimamGeracaoDadosDTO {

    private TipoArquivoSimAm tipoArquivo;
    private Long entidade;
    private Long exercicio;
    /**
     * Month (1 to 12) of the movement; with exercicio it gives the period.
     */
    private Long competencia;
    private LocalDate dataFinal;
    private Boolean substituirCargaExistente;
}
