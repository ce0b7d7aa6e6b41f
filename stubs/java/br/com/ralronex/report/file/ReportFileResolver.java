// Stand-in for the maker's report library (not served by any registry): one report design file.
package br.com.ralronex.report.file;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.Resource;

/**
 * A report design (.jrxml source or compiled .jasper) located by {@link ReportFileResolverFactory}.
 */
public class ReportFileResolver {

    private final Resource resource;
    private final String fileName;

    ReportFileResolver(Resource resource, String fileName) {
        this.resource = resource;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocation() {
        return resource.getDescription();
    }

    /**
     * Opens the file; a missing file throws FileNotFoundException naming where it was looked for.
     */
    public InputStream open() throws IOException {
        return resource.getInputStream();
    }
}
