/*
 * Holds a reversal of a credit monetary update that has already been loaded, with a key used to
 * detect rows that are already present.
 */
package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoAtualizacaoCreditoCargaExistenteDTO {

    private Long idTceAtualizaMoneCredEst;
    private Long nrAtualizacao;
    private Long nrAnoAtualizacao;
    private LocalDate dtEstorno;
    private Long idAto;

    /**
     * Same key EstornoAtualizacaoCreditoBatchProcessor builds from each row read.
     */
    public String getChave() {
        // The order is update number, update year, ISO date, then act id. A null act prints "null"
        // and still forms a key.
        return String.format("%d-%d-%s-%d", nrAtualizacao, nrAnoAtualizacao, dtEstorno, idAto);
    }
}
