/*
 * Maps TRIBCODIGOBARRAS. The id has no sequence, so it is supplied by whoever inserts the row.
 * Segment and currency digit are kept as strings. Lombok's toString prints every field, and
 * equality uses only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Barcode settings of a boleto model for collection (arrecadação) barcodes: the segment and the
 * currency digit that follow the leading 8.
 */
@Entity
@Table(name = "TRIBCODIGOBARRAS")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class CodigoBarras implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

    private String segmento;

    private String moeda;
}
