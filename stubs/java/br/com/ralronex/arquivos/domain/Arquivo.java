// Stand-in for the maker's file-storage library (not served by any registry): a stored file.
package br.com.ralronex.arquivos.domain;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class Arquivo {

    private final UUID id;
    private final LocalDateTime dataCriacao;

    /**
     * Storage key within the tenant: "<module key>/<id>", e.g. "oxy_tributos/<uuid>".
     */
    private final String fullPath;
}
