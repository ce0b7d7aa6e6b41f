/*
 * Stores the bank's registration response for one boleto, identified by bloqueto and
 * exercicioBloqueto. The returned fields are kept as text, date and value included, and the full
 * body goes to a TEXT column. nossoNumero and nossoNumeroRetornado sit side by side, so the number
 * and the returned one can be compared.
 */
package br.com.ralronex.tributos.domain.integracaoboleto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;

/**
 * The bank's answer to the registration of a boleto, field by field as received, plus the whole
 * JSON (response).
 */
@Entity
@Table(name = "TRIBEMISSAORESPOSTASICREDI")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "bloqueto", "exercicioBloqueto", "nossoNumero"})
public class EmissaoRespostaSicredi implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBEMISSAORESPOSTASICREDI_ID", applyOnMerge = true)
    private Long id;

    private Long bloqueto;

    private Long exercicioBloqueto;

    private String nossoNumero;

    private String nossoNumeroRetornado;

    private String seuNumero;

    private String linhaDigitavel;

    private String codigoBarra;

    private String nomeBeneficiario;

    // Kept as the bank's string and not parsed, so storing a response assumes no date or number
    // format.
    private String dataDocumento;

    private String valorDocumento;

    @Type(type = "org.hibernate.type.TextType")
    private String response;
}
