/*
 * Serves the path converters by turning text such as 1-2024-15 into a Long array of the required
 * length. Any mismatch raises EloValidationException with the expected format.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.core.exception.EloValidationException;

/**
 * Splits a composite id written in a path as numbers joined by '-'.
 */
final class IdPathParts {

    private IdPathParts() {
    }

    static Long[] split(String source, int quantidade, String formato) {
        // The whole value is trimmed, then split on every '-'. For example, 1-2024 has two parts
        // and fails when three are required, and a blank part, as in 1--5, fails the number parse
        // below.
        String[] partes = source.trim().split("-");
        if (partes.length != quantidade) {
            throw new EloValidationException(String.format("Identificador inválido: %s. Formato esperado: %s.", source, formato));
        }
        Long[] valores = new Long[quantidade];
        try {
            for (int i = 0; i < quantidade; i++) {
                // Each part is trimmed as well, so 1 - 2024 - 15 is accepted.
                valores[i] = Long.valueOf(partes[i].trim());
            }
        } catch (NumberFormatException e) {
            throw new EloValidationException(String.format("Identificador inválido: %s. Formato esperado: %s.", source, formato));
        }
        return valores;
    }
}
