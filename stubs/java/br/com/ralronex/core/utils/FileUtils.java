// Stand-in for the maker's core library (not served by any registry): reads classpath resources.
package br.com.ralronex.core.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Reads a classpath resource as UTF-8 text. The path is relative to the classpath root, e.g.
     * "sql/simam/atualizacaoCreditoBatch.sql" (a leading slash is tolerated). A missing or
     * unreadable resource throws UncheckedIOException.
     */
    public static String readResourceAsString(String classpathPath) {
        ClassPathResource resource = new ClassPathResource(classpathPath);
        if (!resource.exists()) {
            throw new UncheckedIOException(new FileNotFoundException("Recurso não encontrado no classpath: " + classpathPath));
        }
        try (InputStream inputStream = resource.getInputStream()) {
            return StreamUtils.copyToString(inputStream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Falha ao ler o recurso " + classpathPath, e);
        }
    }
}
