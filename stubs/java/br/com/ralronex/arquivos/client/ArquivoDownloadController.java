// Stand-in for the maker's file-storage service (not served by any registry): serves the download URLs
// that ArquivoClient hands out.
package br.com.ralronex.arquivos.client;

import br.com.ralronex.arquivos.domain.support.Tenant;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.UrlPathHelper;

/**
 * GET /stub-arquivos/{tenant}/{fullPath} returns the stored file with its MIME type and upload
 * name; 404 when it does not exist or the path is not a valid key. Needs no token (the security
 * configuration permits /stub-arquivos/**).
 */
@RestController
@RequiredArgsConstructor
public class ArquivoDownloadController {

    private static final UrlPathHelper URL_PATH_HELPER = new UrlPathHelper();

    private final ArquivoClient arquivoClient;

    @GetMapping("/" + ArquivoClient.DOWNLOAD_PATH + "/{tenant}/**")
    public ResponseEntity<Resource> download(@PathVariable("tenant") String tenant, HttpServletRequest request) {
        String prefixo = "/" + ArquivoClient.DOWNLOAD_PATH + "/" + tenant + "/";
        String caminho = URL_PATH_HELPER.getPathWithinApplication(request);
        if (!caminho.startsWith(prefixo)) {
            return ResponseEntity.notFound().build();
        }
        String fullPath = caminho.substring(prefixo.length());
        try {
            return arquivoClient.localizar(Tenant.create(tenant), fullPath)
                    .map(arquivo -> ResponseEntity.ok()
                            .contentType(mediaType(arquivo.getContentType()))
                            .contentLength(arquivo.getPath().toFile().length())
                            .header(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.inline()
                                    .filename(arquivo.getFileName(), StandardCharsets.UTF_8)
                                    .build()
                                    .toString())
                            .body((Resource) new FileSystemResource(arquivo.getPath())))
                    .orElseGet(() -> ResponseEntity.notFound().build());
        } catch (IllegalArgumentException e) {
            return ResponseEntity.notFound().build();
        }
    }

    private static MediaType mediaType(String contentType) {
        try {
            return MediaType.parseMediaType(contentType);
        } catch (IllegalArgumentException e) {
            return MediaType.APPLICATION_OCTET_STREAM;
        }
    }
}
