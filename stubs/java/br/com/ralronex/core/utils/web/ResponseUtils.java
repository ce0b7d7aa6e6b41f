// Stand-in for the maker's core library (not served by any registry): writes a PDF to the servlet response.
package br.com.ralronex.core.utils.web;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public final class ResponseUtils {

    private ResponseUtils() {
    }

    /**
     * Sends the bytes as application/pdf, offered for download under fileName.
     */
    public static void writePdfToResponse(HttpServletResponse response, byte[] pdf, String fileName) throws IOException {
        response.setContentType(MediaType.APPLICATION_PDF_VALUE);
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.attachment()
                .filename(fileName, StandardCharsets.UTF_8)
                .build()
                .toString());
        response.setContentLength(pdf.length);
        ServletOutputStream outputStream = response.getOutputStream();
        outputStream.write(pdf);
        outputStream.flush();
    }
}
