/*
 * Maps a boleto model row in table TRIBMODELOBLOQUETO with two many-to-one links, one to the
 * Convenio and one to the CodigoBarras settings.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Boleto model of a dívida's forma de pagamento: the convênio that collects it and its barcode
 * settings.
 */
@Entity
@Table(name = "TRIBMODELOBLOQUETO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class ModeloBoleto implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

    /**
     * The full toString includes both linked entities, so printing a model also runs their
     * toString.
     */
    @ManyToOne
    private Convenio convenio;

    @ManyToOne
    private CodigoBarras codigoBarras;
}
