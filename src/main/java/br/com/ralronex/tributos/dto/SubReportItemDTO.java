/*
 * Names a sub-report and its query filter; Lombok's field-based equals lets SubReportDTO's set
 * drop repeated pairs.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A sub-report by name, with the SQL condition of its query.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SubReportItemDTO {

    private String nome;

    private String filtro;
}
