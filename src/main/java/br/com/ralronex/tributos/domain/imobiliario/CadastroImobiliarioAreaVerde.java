/*
 * Unaudited entity holding one green-area line with a sequence number, a calculation flag, a
 * TipoAreaVerde, an area and a value. Equality and toString depend only on the id.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.TipoAreaVerde;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Entity
@Table(name = "TRIBIMOBILIARIOAREAVERDE")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
public class CadastroImobiliarioAreaVerde implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBIMOBILIARIOAREAVERDE_ID", applyOnMerge = true)
    @ToString.Include
    @EqualsAndHashCode.Include
    private Long id;

    /**
     * No default, so it stays null until set.
     */
    private Long sequencia;

    /**
     * Stored through BooleanToStringConverter as a string column. New instances start at false.
     */
    @Caption("Considera para Cálculo")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean consideraParaCalculo = false;

    /**
     * Without a JoinColumn, JPA derives the foreign-key column name from the field name.
     */
    @ManyToOne
    private TipoAreaVerde tipoAreaVerde;

    /**
     * Both amounts default to BigDecimal.ZERO. Compare them with compareTo, because
     * BigDecimal.equals also compares scale.
     */
    private BigDecimal area = BigDecimal.ZERO;

    private BigDecimal valor = BigDecimal.ZERO;

}
