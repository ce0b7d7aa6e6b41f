/*
 * Builds a JPQL condition in two parts that must be used together. buildFiltro inlines the numeric
 * keys and names a parameter for each date bound, and getFiltroDatas returns the values to bind
 * under those same names. Both depend on which date fields are non-null, so names and values stay
 * in step only while the object is left unchanged between the two calls.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import lombok.Data;

/**
 * Filter of taxpayer credits. buildFiltro gives the JPQL condition over the alias "credito"; the
 * date bounds are bound as the parameters getFiltroDatas returns.
 */
@Data
public class FiltroCreditoContribuinteDTO {

    private Long entidade;

    private Long exercicio;

    private Long creditoContribuinte;

    private LocalDate dataMovimentoInicial;

    private LocalDate dataMovimentoFinal;

    private LocalDate dataPagamentoInicial;

    private LocalDate dataPagamentoFinal;

    public String buildFiltro() {
        // Joining with " and " after a fixed "1 = 1" keeps the text valid when nothing is set; the
        // result is then just "1 = 1".
        StringJoiner filtro = new StringJoiner(" and ");
        filtro.add("1 = 1");
        if (Objects.nonNull(entidade)) {
            filtro.add("credito.id.entidade = " + entidade);
        }
        if (Objects.nonNull(exercicio)) {
            filtro.add("credito.id.exercicio = " + exercicio);
        }
        if (Objects.nonNull(creditoContribuinte)) {
            filtro.add("credito.id.creditoContribuinte = " + creditoContribuinte);
        }
        // The date conditions come from the map's keys, so any date added to getFiltroDatas needs
        // a name that condicaoData can read.
        getFiltroDatas().keySet().forEach(parametro -> filtro.add(condicaoData(parametro)));
        return filtro.toString();
    }

    public Map<String, LocalDate> getFiltroDatas() {
        // LinkedHashMap keeps insertion order, so the conditions always come out in the same
        // order.
        Map<String, LocalDate> datas = new LinkedHashMap<>();
        if (Objects.nonNull(dataMovimentoInicial)) {
            datas.put("dataMovimentoInicial", dataMovimentoInicial);
        }
        if (Objects.nonNull(dataMovimentoFinal)) {
            datas.put("dataMovimentoFinal", dataMovimentoFinal);
        }
        if (Objects.nonNull(dataPagamentoInicial)) {
            datas.put("dataPagamentoInicial", dataPagamentoInicial);
        }
        if (Objects.nonNull(dataPagamentoFinal)) {
            datas.put("dataPagamentoFinal", dataPagamentoFinal);
        }
        return datas;
    }

    /**
     * Takes the column from the name's prefix and the operator from its suffix:
     * "dataPagamentoFinal" gives "credito.dataPagamento <= :dataPagamentoFinal". Any name not
     * starting with dataMovimento maps to dataPagamento.
     */
    private static String condicaoData(String parametro) {
        String campo = parametro.startsWith("dataMovimento") ? "credito.dataMovimento" : "credito.dataPagamento";
        return campo + (parametro.endsWith("Inicial") ? " >= :" : " <= :") + parametro;
    }
}
