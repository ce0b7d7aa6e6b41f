/*
 * Holds a dívida ativa deduction reversal that is already stored, with its id. It reduces the
 * reversal to a text key so it can be matched against keys built from query rows.
 */
package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO {

    private Long id;
    private Long nrDeducao;
    private Long nrAnoDeducao;
    private Long idAto;
    private LocalDate dtEstorno;
    private Long nrAnoEstorno;

    public String buildChave() {
        return chave(nrDeducao, nrAnoDeducao, idAto, dtEstorno, nrAnoEstorno);
    }

    /**
     * Numbers use %d and the date uses %s, so a null part prints as null. For example, nrDeducao
     * 12, nrAnoDeducao 5, idAto 3, no date and nrAnoEstorno 5 give 12-5-3-null-5.
     */
    static String chave(Long nrDeducao, Long nrAnoDeducao, Long idAto, LocalDate dtEstorno, Long nrAnoEstorno) {
        return String.format("%d-%d-%d-%s-%d", nrDeducao, nrAnoDeducao, idAto, dtEstorno, nrAnoEstorno);
    }
}
