/*
 * Wraps a single ITBI id as an object with Lombok accessors.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class IdItbiDTO {

    private Long id;
}
