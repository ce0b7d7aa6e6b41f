// Stand-in for the maker's file-storage library (not served by any registry): stores files in a local
// folder and hands out URLs that download them through ArquivoDownloadController.
package br.com.ralronex.arquivos.client;

import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoRemocaoRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.arquivos.domain.support.Tenant;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;

import lombok.Value;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.util.UriComponentsBuilder;

/**
 * Files live at {@code <baseDir>/<tenant>/<fullPath>}, where fullPath is
 * {@code <module key>/<uuid>} (e.g. "oxy_tributos/3f2a..."). The file name and MIME type given at
 * upload are kept beside it in {@code <baseDir>/<tenant>/.meta/<fullPath>.properties}. Download
 * URLs are {@code <urlBase>/stub-arquivos/<tenant>/<fullPath>}.
 */
@Slf4j
public class ArquivoClient {

    static final String DOWNLOAD_PATH = "stub-arquivos";
    private static final String META_DIR = ".meta";
    private static final String META_FILE_NAME = "fileName";
    private static final String META_CONTENT_TYPE = "contentType";
    private static final String META_DATA_CRIACAO = "dataCriacao";

    private final Path baseDir;
    private final String urlBase;

    public ArquivoClient(Path baseDir, String urlBase) {
        this.baseDir = baseDir.toAbsolutePath().normalize();
        this.urlBase = urlBase;
    }

    /**
     * Copies the request content (closing it) to a new file named by a random UUID.
     */
    public Arquivo criarArquivo(ArquivoNovoRequest request) {
        Objects.requireNonNull(request.getTenant(), "tenant");
        Objects.requireNonNull(request.getModulo(), "modulo");
        Objects.requireNonNull(request.getContent(), "content");
        UUID id = UUID.randomUUID();
        String fullPath = request.getModulo().getKey() + "/" + id;
        LocalDateTime dataCriacao = LocalDateTime.now();
        Path destino = resolve(request.getTenant(), fullPath);
        try (InputStream content = request.getContent()) {
            Files.createDirectories(destino.getParent());
            Files.copy(content, destino);
            Properties metadados = new Properties();
            metadados.setProperty(META_FILE_NAME, Objects.toString(request.getFileName(), id.toString()));
            if (Objects.nonNull(request.getContentType())) {
                metadados.setProperty(META_CONTENT_TYPE, request.getContentType().getMimeType());
            }
            metadados.setProperty(META_DATA_CRIACAO, dataCriacao.toString());
            Path meta = metaPath(request.getTenant(), fullPath);
            Files.createDirectories(meta.getParent());
            try (OutputStream out = Files.newOutputStream(meta)) {
                metadados.store(out, null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Falha ao gravar o arquivo " + fullPath, e);
        }
        log.info("Arquivo {} gravado em {} ({} bytes)", fullPath, destino, destino.toFile().length());
        return new Arquivo(id, dataCriacao, fullPath);
    }

    /**
     * Builds the download URL; like a presigned URL, it does not check that the file exists.
     */
    public ArquivoUrl gerarUrlParaGet(ArquivoDownloadRequest request) {
        resolve(request.getTenant(), request.getFullPath());
        String url = UriComponentsBuilder.fromUriString(urlBase)
                .pathSegment(DOWNLOAD_PATH, request.getTenant().getId())
                .pathSegment(request.getFullPath().split("/"))
                .build()
                .encode()
                .toUriString();
        return new ArquivoUrl(url, request.getFullPath());
    }

    /**
     * Empty when no file is stored under the path. The content is read into memory, so the
     * returned stream holds no open file.
     */
    public Optional<ArquivoContent> buscarArquivo(ArquivoFindRequest request) {
        return localizar(request.getTenant(), request.getFullPath())
                .map(arquivo -> {
                    try {
                        return new ArquivoContent(new ByteArrayInputStream(Files.readAllBytes(arquivo.getPath())));
                    } catch (IOException e) {
                        throw new UncheckedIOException("Falha ao ler o arquivo " + request.getFullPath(), e);
                    }
                });
    }

    /**
     * Deletes the file and its metadata; a missing file is not an error.
     */
    public void removerArquivo(ArquivoRemocaoRequest request) {
        try {
            Files.deleteIfExists(resolve(request.getTenant(), request.getFullPath()));
            Files.deleteIfExists(metaPath(request.getTenant(), request.getFullPath()));
        } catch (IOException e) {
            throw new UncheckedIOException("Falha ao remover o arquivo " + request.getFullPath(), e);
        }
        log.info("Arquivo {} do tenant {} removido", request.getFullPath(), request.getTenant().getId());
    }

    /**
     * The stored file with its upload name and MIME type, if it exists.
     */
    Optional<ArquivoLocal> localizar(Tenant tenant, String fullPath) {
        Path arquivo = resolve(tenant, fullPath);
        if (!Files.isRegularFile(arquivo)) {
            return Optional.empty();
        }
        Properties metadados = new Properties();
        Path meta = metaPath(tenant, fullPath);
        if (Files.isRegularFile(meta)) {
            try (InputStream in = Files.newInputStream(meta)) {
                metadados.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException("Falha ao ler os metadados de " + fullPath, e);
            }
        }
        return Optional.of(new ArquivoLocal(arquivo,
                metadados.getProperty(META_FILE_NAME, arquivo.getFileName().toString()),
                metadados.getProperty(META_CONTENT_TYPE, "application/octet-stream")));
    }

    /**
     * Rejects empty segments and segments starting with '.', so a key can neither leave the
     * tenant folder nor reach the metadata folder.
     */
    private Path resolve(Tenant tenant, String fullPath) {
        Objects.requireNonNull(tenant, "tenant");
        if (fullPath == null || fullPath.isBlank()) {
            throw new IllegalArgumentException("Caminho do arquivo não informado");
        }
        for (String segmento : fullPath.split("/", -1)) {
            if (segmento.isEmpty() || segmento.startsWith(".") || segmento.contains("\\")) {
                throw new IllegalArgumentException(String.format("Caminho de arquivo inválido: '%s'", fullPath));
            }
        }
        Path tenantDir = baseDir.resolve(tenant.getId());
        Path arquivo = tenantDir.resolve(fullPath).normalize();
        if (!arquivo.startsWith(tenantDir)) {
            throw new IllegalArgumentException(String.format("Caminho de arquivo inválido: '%s'", fullPath));
        }
        return arquivo;
    }

    private Path metaPath(Tenant tenant, String fullPath) {
        resolve(tenant, fullPath);
        return baseDir.resolve(tenant.getId()).resolve(META_DIR).resolve(fullPath + ".properties");
    }

    @Value
    static class ArquivoLocal {
        Path path;
        String fileName;
        String contentType;
    }
}
