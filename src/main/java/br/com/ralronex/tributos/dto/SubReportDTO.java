/*
 * Holds sub-report items in a HashSet that starts empty, so items with equal fields are kept once
 * and order is lost.
 */
package br.com.ralronex.tributos.dto;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;

@Data
public class SubReportDTO {

    private Set<SubReportItemDTO> items = new HashSet<>();
}
