// Stand-in for the maker's file-storage library (not served by any registry): upload request.
package br.com.ralronex.arquivos.domain.request;

import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;

import java.io.InputStream;

import lombok.Getter;

@Getter
public class ArquivoNovoRequest {

    private final Tenant tenant;
    private final Modulo modulo;
    private final String fileName;
    private final InputStream content;
    private final ContentType contentType;

    private ArquivoNovoRequest(Builder builder) {
        this.tenant = builder.tenant;
        this.modulo = builder.modulo;
        this.fileName = builder.fileName;
        this.content = builder.content;
        this.contentType = builder.contentType;
    }

    public static Builder builder(Tenant tenant, Modulo modulo) {
        return new Builder(tenant, modulo);
    }

    public static class Builder {

        private final Tenant tenant;
        private final Modulo modulo;
        private String fileName;
        private InputStream content;
        private ContentType contentType;

        private Builder(Tenant tenant, Modulo modulo) {
            this.tenant = tenant;
            this.modulo = modulo;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * The stream is read to the end and closed when the file is created.
         */
        public Builder content(InputStream content) {
            this.content = content;
            return this;
        }

        public Builder contentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public ArquivoNovoRequest build() {
            return new ArquivoNovoRequest(this);
        }
    }
}
