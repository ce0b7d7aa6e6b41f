/*
 * Wraps one Long for a dashboard block, buildable empty or with its value.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A single number shown on a dashboard block.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ValueBlockDashDTO {

    private Long value;
}
