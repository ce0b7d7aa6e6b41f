// Stand-in for the maker's file-storage library (not served by any registry): the MIME type of a stored file.
package br.com.ralronex.arquivos.domain.support;

import java.util.Locale;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * A MIME type. Besides the constants, any type received with an upload is accepted through
 * {@link #fromType(String)}.
 */
@Getter
@EqualsAndHashCode
@ToString
public final class ContentType {

    public static final ContentType APPLICATION_PDF = new ContentType("application/pdf");
    public static final ContentType APPLICATION_ZIP = new ContentType("application/zip");
    private static final ContentType APPLICATION_OCTET_STREAM = new ContentType("application/octet-stream");

    private final String mimeType;

    private ContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The type as given (lower case, parameters such as charset kept); null or blank gives
     * application/octet-stream.
     */
    public static ContentType fromType(String mimeType) {
        if (mimeType == null || mimeType.isBlank()) {
            return APPLICATION_OCTET_STREAM;
        }
        return new ContentType(mimeType.trim().toLowerCase(Locale.ROOT));
    }
}
