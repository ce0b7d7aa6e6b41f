/*
 * Embeddable composite key whose equals and hashCode come from Lombok's @Data over all four
 * fields, so equal numbers mean the same link. The all-args constructor takes entidade, exercicio,
 * carne, boleto in that order.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of a carnê-boleto link: the carnê's key plus the boleto number (column bloqueto).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class CarneBoletoId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long entidade;

    private Long exercicio;

    private Long carne;

    @Column(name = "bloqueto")
    private Long boleto;
}
