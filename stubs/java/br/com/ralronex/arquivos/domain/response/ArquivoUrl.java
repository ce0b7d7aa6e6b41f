// Stand-in for the maker's file-storage library (not served by any registry): download URL of a stored file.
package br.com.ralronex.arquivos.domain.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class ArquivoUrl {

    /**
     * URL that downloads the file with a plain GET (no token needed).
     */
    private final String urlAssinada;
    private final String fullPath;
}
