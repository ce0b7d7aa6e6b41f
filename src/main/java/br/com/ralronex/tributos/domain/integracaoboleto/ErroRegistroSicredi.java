/*
 * Stores one failed boleto registration: the HTTP status, the bank's code, message and parameter,
 * the transaction key used, and the raw body, with message and body in TEXT columns. Equality goes
 * by the generated id, so repeated failures of one nossoNumero stay separate rows.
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
 * A failed registration of a boleto with the bank: the bank's error code, message and parameter,
 * and the raw answer.
 */
@Entity
@Table(name = "TRIBERROREGISTROSICREDI")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "nossoNumero", "codigo", "mensagem"})
public class ErroRegistroSicredi implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBERROREGISTROSICREDI_ID", applyOnMerge = true)
    private Long id;

    private String nossoNumero;

    // The key used for the call; toString leaves it out.
    private String chaveTransacao;

    private String codigo;

    private Integer codigoHttp;

    @Type(type = "org.hibernate.type.TextType")
    private String mensagem;

    private String parametro;

    @Type(type = "org.hibernate.type.TextType")
    private String responseBody;
}
