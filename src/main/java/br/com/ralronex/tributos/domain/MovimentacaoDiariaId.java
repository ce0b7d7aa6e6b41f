/*
 * Composite embeddable key made of an entidade and a date, with value equality over both from
 * @Data.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class MovimentacaoDiariaId implements Serializable {

    private Long entidade;

    private LocalDate data;
}
