/*
 * Filter of debt queries. generateWhere turns the numeric keys, the due-date range and the
 * open-only flag into SQL conditions; entidade, tipoAgrupamento, dataReferencia and
 * calcularAcrescimos are carried but not read by it.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ConsultaDebitoTipoAgrupamento;

import java.time.LocalDate;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

/**
 * Filter of constituted debts.
 */
@Data
public class FiltroConsultaDebitoDTO {

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private LocalDate dataVencimentoInicial;

    private LocalDate dataVencimentoFinal;

    private ConsultaDebitoTipoAgrupamento tipoAgrupamento;

    private LocalDate dataReferencia;

    private Boolean calcularAcrescimos;

    private Boolean somenteParcelasEmAberto;

    /**
     * The conditions of the filter over the debt query's aliases (TD débito, TDP parcela, TTSP tipo
     * da situação da parcela), each starting with AND. Only numbers and dates go into the text.
     */
    @JsonIgnore
    public String generateWhere() {
        // Starts empty, so with no field set the result is empty text; each piece starts with a
        // space and AND.
        StringBuilder where = new StringBuilder();
        condicao(where, "TD.EXERCICIO", exercicio);
        condicao(where, "TD.TIPOCADASTRO", tipoCadastro);
        condicao(where, "TD.CADASTROGERAL", cadastroGeral);
        condicao(where, "TD.GUIARECOLHIMENTO", divida);
        // The LocalDate prints as ISO yyyy-MM-dd, the form the DATE literal needs; both bounds are
        // inclusive.
        if (Objects.nonNull(dataVencimentoInicial)) {
            where.append(String.format(" AND TDP.DATAVENCIMENTO >= DATE '%s'", dataVencimentoInicial));
        }
        if (Objects.nonNull(dataVencimentoFinal)) {
            where.append(String.format(" AND TDP.DATAVENCIMENTO <= DATE '%s'", dataVencimentoFinal));
        }
        // Only true narrows the result; null and false both keep every situação.
        if (Boolean.TRUE.equals(somenteParcelasEmAberto)) {
            where.append(" AND TTSP.TIPOSITUACAOPARCELA = 'ABERTO'");
        }
        return where.toString();
    }

    /**
     * Skips null values; %d prints the Long, so exercicio 5 gives " AND TD.EXERCICIO = 5". The
     * divida field is matched against TD.GUIARECOLHIMENTO.
     */
    private static void condicao(StringBuilder where, String coluna, Long valor) {
        if (Objects.nonNull(valor)) {
            where.append(String.format(" AND %s = %d", coluna, valor));
        }
    }
}
