// Stand-in for the maker's report library (not served by any registry): finds report design files
// under a base folder.
package br.com.ralronex.report.file;

import java.util.Objects;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.util.ResourceUtils;

/**
 * Report files are looked for at {@code <basePath>/<fileName>}. A plain basePath is a folder on
 * disk (relative to the working directory); a basePath starting with "classpath:" or a URL scheme
 * such as "file:" is resolved as that resource location.
 */
public class ReportFileResolverFactory {

    private final String basePath;
    private final DefaultResourceLoader resourceLoader = new DefaultResourceLoader();

    public ReportFileResolverFactory(String basePath) {
        this.basePath = Objects.requireNonNull(basePath, "basePath");
    }

    public ReportFileResolver fromFile(String fileName) {
        Objects.requireNonNull(fileName, "fileName");
        String location = basePath.endsWith("/") ? basePath + fileName : basePath + "/" + fileName;
        Resource resource = location.startsWith(ResourceUtils.CLASSPATH_URL_PREFIX) || ResourceUtils.isUrl(location)
                ? resourceLoader.getResource(location)
                : new FileSystemResource(location);
        return new ReportFileResolver(resource, fileName);
    }
}
