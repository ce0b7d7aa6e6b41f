// Stand-in for the maker's notification-gateway library (not served by any registry): a recorded
// notification (there is no gateway server here).
package br.com.ralronex.gateway.client.service;

import java.time.LocalDateTime;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "stub_notificacao")
@Getter
@Setter
public class NotificacaoRegistro {

    @Id
    private UUID id;

    @Column(columnDefinition = "text")
    private String titulo;

    @Column(columnDefinition = "text")
    private String texto;

    private LocalDateTime data;

    private String tenant;

    private String destino;

    /**
     * Recipient (the user's token subject); null when sent outside a user request.
     */
    private UUID usuario;

    /**
     * The notification metadata as a JSON object.
     */
    @Column(columnDefinition = "text")
    private String metadados;
}
