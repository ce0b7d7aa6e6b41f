// Stand-in for the maker's file-storage library (not served by any registry): content of a stored file.
package br.com.ralronex.arquivos.domain.response;

import java.io.InputStream;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ArquivoContent {

    private final InputStream content;
}
