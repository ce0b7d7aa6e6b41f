// Stand-in for the maker's core library (not served by any registry): maps the core exceptions to HTTP responses.
package br.com.ralronex.core.exception;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers {@link EloValidationException} with 400 and {@link RestException} with its own status,
 * both with the body {@code {"status": <code>, "message": <text>}}.
 */
@RestControllerAdvice
public class EloExceptionHandler {

    @ExceptionHandler(EloValidationException.class)
    public ResponseEntity<Map<String, Object>> handleValidation(EloValidationException exception) {
        return body(HttpStatus.BAD_REQUEST, exception.getMessage());
    }

    @ExceptionHandler(RestException.class)
    public ResponseEntity<Map<String, Object>> handleRest(RestException exception) {
        HttpStatus status = exception.getStatus() == null ? HttpStatus.INTERNAL_SERVER_ERROR : exception.getStatus();
        return body(status, exception.getMessage());
    }

    private ResponseEntity<Map<String, Object>> body(HttpStatus status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status.value());
        body.put("message", message);
        return ResponseEntity.status(status).body(body);
    }

}
