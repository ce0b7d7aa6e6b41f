// Stand-in for the maker's notification-gateway client (not served by any registry): records each
// notification in table stub_notificacao instead of sending it to a gateway server.
package br.com.ralronex.gateway.client.service;

import br.com.ralronex.gateway.dto.Notificacao;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each notification becomes one stub_notificacao row, written in its own transaction so that it
 * stays recorded even when the caller's transaction rolls back (job listeners report failures
 * this way).
 */
@Slf4j
@Component
public class NotificacaoClient {

    private final ObjectMapper objectMapper;

    @PersistenceContext
    private EntityManager entityManager;

    public NotificacaoClient(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * userId may be null (no user in the current context). A notification without time is dated
     * now.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void send(Notificacao notificacao, UUID userId) {
        Objects.requireNonNull(notificacao, "notificacao");
        NotificacaoRegistro registro = new NotificacaoRegistro();
        registro.setId(UUID.randomUUID());
        registro.setTitulo(notificacao.getTitle());
        registro.setTexto(notificacao.getText());
        registro.setData(Objects.isNull(notificacao.getTime())
                ? LocalDateTime.now()
                : LocalDateTime.ofInstant(notificacao.getTime().toInstant(), ZoneId.systemDefault()));
        registro.setTenant(notificacao.getTenantId());
        registro.setDestino(Objects.isNull(notificacao.getDestinoNotificacao()) ? null : notificacao.getDestinoNotificacao().name());
        registro.setUsuario(userId);
        registro.setMetadados(toJson(notificacao.getMetadata()));
        entityManager.persist(registro);
        log.info("Notificação registrada {} para o usuário {}: {} - {}", registro.getId(), userId, registro.getTitulo(), registro.getTexto());
    }

    private String toJson(Map<String, Object> metadata) {
        Map<String, Object> simplificado = new LinkedHashMap<>();
        metadata.forEach((key, value) -> simplificado.put(key, simplificar(value)));
        try {
            return objectMapper.writeValueAsString(simplificado);
        } catch (JsonProcessingException e) {
            Map<String, String> comoTexto = new LinkedHashMap<>();
            simplificado.forEach((key, value) -> comoTexto.put(key, String.valueOf(value)));
            try {
                return objectMapper.writeValueAsString(comoTexto);
            } catch (JsonProcessingException impossivel) {
                throw new IllegalStateException(impossivel);
            }
        }
    }

    /**
     * Exceptions (e.g. a job's failure exceptions) are kept as "class: message" rather than their
     * stack traces.
     */
    private Object simplificar(Object value) {
        if (value instanceof Throwable) {
            return value.toString();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(this::simplificar).collect(Collectors.toList());
        }
        return value;
    }
}
