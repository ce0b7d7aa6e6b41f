// Stand-in for the maker's notification-gateway library (not served by any registry): a user notification.
package br.com.ralronex.gateway.dto;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

@Getter
public class Notificacao {

    private final String title;
    private final String text;
    private final Date time;
    private final String tenantId;
    private final DestinoNotificacao destinoNotificacao;
    private final Map<String, Object> metadata;

    private Notificacao(Builder builder) {
        this.title = builder.title;
        this.text = builder.text;
        this.time = builder.time;
        this.tenantId = builder.tenantId;
        this.destinoNotificacao = builder.destinoNotificacao;
        this.metadata = Collections.unmodifiableMap(new LinkedHashMap<>(builder.metadata));
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable: each call changes this builder and returns it, so calls may be chained or made in
     * separate statements before {@link #build()}.
     */
    public static class Builder {

        private String title;
        private String text;
        private Date time;
        private String tenantId;
        private DestinoNotificacao destinoNotificacao;
        private final Map<String, Object> metadata = new LinkedHashMap<>();

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder time(Date time) {
            this.time = time;
            return this;
        }

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Builder destinoNotificacao(DestinoNotificacao destinoNotificacao) {
            this.destinoNotificacao = destinoNotificacao;
            return this;
        }

        /**
         * A key given twice keeps the last value.
         */
        public Builder metadata(String key, Object value) {
            this.metadata.put(key, value);
            return this;
        }

        public Notificacao build() {
            return new Notificacao(this);
        }
    }
}
