/*
 * Value row under a key made of three lazy entity references. Like its sibling link types it
 * compares by object identity, not by key.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Part of a credit update that falls on a taxpayer credit item.
 */
@Entity
@Table(name = "tcecreditoatualizamonecred")
@Getter
@Setter
public class AtualizacaoMonetariaCreditoContribuinte implements EloEntity<AtualizacaoMonetariaCreditoContribuinteId>, TipoAtualizacaoCredito {

    @EmbeddedId
    private AtualizacaoMonetariaCreditoContribuinteId id;

    private BigDecimal valor;
}
