/*
 * Mutable counters of a book's registros, which proximoRegistro advances together.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import lombok.Data;

/**
 * The last registro sequence, folha and inscription number of a book (0 for an empty book); the
 * book's next registros continue from them.
 */
@Data
public class LivroExistenteSequenciadoresDTO {

    private Long sequencia = 0L;

    private Long numeroFolha = 0L;

    private Long numeroInscricao = 0L;

    /**
     * Moves to the next registro, on a folha of its own, and returns its sequence.
     */
    public Long proximoRegistro() {
        // Each call adds 1 to all three: from sequência 9, folha 5 and inscrição 7, the next call
        // leaves folha 6 and inscrição 8 and returns 10.
        numeroFolha++;
        numeroInscricao++;
        return ++sequencia;
    }
}
