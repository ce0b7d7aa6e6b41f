/*
 * Lookup entity of contencioso types with the cancelamentoAutomatico flag, false for new
 * instances; toString prints both fields and equality compares only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBTIPOCONTENCIOSO")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class TipoContencioso implements EloEntity<Long>, Serializable {

    /**
     * No generator applies, so a new row needs its id set by the caller.
     */
    @Id
    @Column(name = "tipocontencioso")
    private Long id;

    private Boolean cancelamentoAutomatico = Boolean.FALSE;
}
