/*
 * Splits a JWT on its dots and turns the first two parts into maps of claim names to text.
 * Anything that is not such a token fails with a validation exception. The third part is ignored,
 * the shared mapper is only used for reading, and expiry is never checked.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.core.exception.EloValidationException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a JWT without checking its signature.
 */
public final class JWTTokenUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JWTTokenUtils() {
    }

    /**
     * The token's "header" and "payload", each a HashMap of its claims with the values as text
     * (numbers such as exp included).
     */
    public static Map<String, Object> decodeToken(String token) {
        // Null becomes an empty array, so it falls into the same error as a token with fewer than
        // two parts.
        String[] partes = token == null ? new String[0] : token.split("\\.");
        if (partes.length < 2) {
            throw new EloValidationException("O token informado não é um JWT.");
        }
        Map<String, Object> decodificado = new HashMap<>();
        decodificado.put("header", claims(partes[0]));
        decodificado.put("payload", claims(partes[1]));
        return decodificado;
    }

    private static HashMap<String, String> claims(String parte) {
        try {
            // The URL-safe decoder accepts parts without = padding; invalid characters throw
            // IllegalArgumentException, which is caught below.
            JsonNode json = MAPPER.readTree(Base64.getUrlDecoder().decode(parte));
            HashMap<String, String> claims = new HashMap<>();
            // Nested objects and arrays are kept as their JSON text, so an array-valued claim
            // reads as a string that starts with [.
            json.fields().forEachRemaining(campo -> claims.put(campo.getKey(),
                    campo.getValue().isValueNode() ? campo.getValue().asText() : campo.getValue().toString()));
            return claims;
        } catch (IOException | IllegalArgumentException e) {
            throw new EloValidationException("O token informado não é um JWT.");
        }
    }
}
