/*
 * Report entity identified only by a composite RelatorioId. ParamParcelamento joins to it on the
 * key's three columns, and equality follows that key.
 */
package br.com.ralronex.tributos.domain.relatorio;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A printable report of the report service, referred to by documents and parameters that print
 * with it.
 */
@Entity
@Table(name = "TRIBRELATORIO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class Relatorio implements EloEntity<RelatorioId>, Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private RelatorioId id;
}
