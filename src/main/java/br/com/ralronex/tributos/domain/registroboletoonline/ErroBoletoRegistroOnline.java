/*
 * Holds the boleto as a plain idBoleto, never a loaded entity, so an error row can be written
 * without a boleto lookup.
 */
package br.com.ralronex.tributos.domain.registroboletoonline;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;

/**
 * A failed online registration of a boleto: the request and response as sent and received, and
 * details of the failure.
 */
@Entity
@Table(name = "TRIBERROBOLETOREGISTROONLINE")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "idBoleto", "dataHoraIntegracao"})
public class ErroBoletoRegistroOnline implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBERROBOLETOREGISTROONLINE_ID", applyOnMerge = true)
    private Long id;

    // toString covers idBoleto with id and dataHoraIntegracao only; request, response and detalhes
    // are left out so that logging a row stays short.
    private Long idBoleto;

    private LocalDateTime dataHoraIntegracao;

    // Raw bytes as exchanged, with no charset applied, so decoding is left to whoever reads them.
    private byte[] request;

    private byte[] response;

    // Mapped with Hibernate's TextType, a text column without the default string length.
    @Type(type = "org.hibernate.type.TextType")
    private String detalhes;
}
