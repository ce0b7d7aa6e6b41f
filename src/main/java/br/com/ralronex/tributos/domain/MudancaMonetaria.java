/*
 * Maps a MudancaMonetaria row holding a date and a BigDecimal valorMonetario, keyed by an assigned
 * id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "MUDANCAMONETARIA")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class MudancaMonetaria implements EloEntity<Long>, Serializable {

    /**
     * Equality goes by id only, while toString prints all three fields.
     */
    @Id
    private Long id;

    private LocalDate data;

    private BigDecimal valorMonetario;
}
