/*
 * Report print request filled through setters; setTipoRelatorioFromEnum stores an enum's code in
 * the String tipoRelatorio.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Data;

/**
 * A request to print a report of the legacy report server: the report (number, module and kind),
 * the SQL condition that filters its main query, the parameters and screen variables it reads,
 * and the sub-reports with their own filters.
 */
@Data
public class ImprimirRelatorioDTO {

    private Integer relatorio;

    private String modulo;

    private String tipoRelatorio;

    private String filtro;

    /**
     * A LinkedHashMap that starts empty, not null, and keeps the parameters in insertion order.
     */
    private Map<String, String> listParametros = new LinkedHashMap<>();

    private String listVariaveisAmbienteTela;

    private Long sequenciaTipoEmissao;

    private SubReportDTO subReports;

    /**
     * A null enum clears tipoRelatorio instead of throwing.
     */
    public void setTipoRelatorioFromEnum(TipoRelatorio tipoRelatorio) {
        this.tipoRelatorio = Objects.isNull(tipoRelatorio) ? null : tipoRelatorio.getValue();
    }
}
