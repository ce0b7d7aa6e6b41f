// Stand-in for the maker's outbox library (not served by any registry): writes outbox rows to table
// stub_outbox, where the accounting system reads them.
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxActions;
import br.com.ralronex.outbox.domain.OutboxMensagem;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The row is written in the caller's transaction (or a new one when there is none), so it exists
 * exactly when the business change that published it is committed.
 */
@Slf4j
@Component
public class Publisher {

    private final ObjectMapper objectMapper;

    @PersistenceContext
    private EntityManager entityManager;

    public Publisher(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Transactional
    public void publish(OutboxActions action, Object payload) {
        Objects.requireNonNull(action, "action");
        Objects.requireNonNull(payload, "payload");
        OutboxMensagem mensagem = new OutboxMensagem();
        mensagem.setId(UUID.randomUUID());
        mensagem.setAcao(action);
        mensagem.setTipo(payload.getClass().getSimpleName());
        mensagem.setPayload(toJson(payload));
        mensagem.setData(LocalDateTime.now());
        entityManager.persist(mensagem);
        log.info("Outbox {} {} {}: {}", mensagem.getId(), action, mensagem.getTipo(), mensagem.getPayload());
    }

    private String toJson(Object payload) {
        try {
            return objectMapper.writeValueAsString(payload);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Payload do outbox não pode ser convertido para JSON: " + payload.getClass().getName(), e);
        }
    }
}
