/*
 * Composite key compared through Lombok @Data equals and hashCode over all five fields, so two
 * keys of one document that differ only in sequenciaItem name different items.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Key of a dívida ativa item: its document's natural key plus the item's sequence.
 */
@Data
@NoArgsConstructor
@Embeddable
public class DocumentoItemDividaAtivaId implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long entidade;

    private Long exercicio;

    private Long tipoDocumento;

    private Long documento;

    private Long sequenciaItem;
}
