// Stand-in for the maker's outbox library (not served by any registry): one outbox row, read by the
// accounting system.
package br.com.ralronex.outbox.domain;

import java.time.LocalDateTime;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "stub_outbox")
@Getter
@Setter
public class OutboxMensagem {

    @Id
    private UUID id;

    @Enumerated(EnumType.STRING)
    private OutboxActions acao;

    /**
     * Simple class name of the payload, e.g. IntegracaoContabilPayload.
     */
    private String tipo;

    @Column(columnDefinition = "text")
    private String payload;

    private LocalDateTime data;
}
