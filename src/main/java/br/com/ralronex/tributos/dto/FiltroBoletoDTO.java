/*
 * Collects optional boleto search criteria, and buildFiltro turns each one that is set into a JPQL
 * condition to append after a query's existing conditions. Null fields add nothing, so an all-null
 * filter yields an empty string.
 */
package br.com.ralronex.tributos.dto;

import java.time.format.DateTimeFormatter;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

/**
 * Filter of the boleto search. buildFiltro gives the JPQL conditions (each starting with "and")
 * over the aliases boleto, tributo (DebitoParcelaTributo) and pessoa.
 */
@Data
public class FiltroBoletoDTO {

    private Long boleto;

    private Long exercicioBoleto;

    private String nossoNumero;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long pessoa;

    private Boolean pago;

    private LocalDate dataEmissaoInicial;

    private LocalDate dataEmissaoFinal;

    public String buildFiltro() {
        StringBuilder filtro = new StringBuilder();
        if (Objects.nonNull(boleto)) {
            // The DTO names differ from the entity's: boleto matches bloqueto and exercicioBoleto
            // matches exercicioBloqueto.
            filtro.append(" and boleto.bloqueto = ").append(boleto);
        }
        if (Objects.nonNull(exercicioBoleto)) {
            filtro.append(" and boleto.exercicioBloqueto = ").append(exercicioBoleto);
        }
        // A nossoNumero that is empty or has any non-digit character is dropped without error, and
        // the search runs without that condition.
        if (Objects.nonNull(nossoNumero) && nossoNumero.matches("\\d+")) {
            filtro.append(" and boleto.nossoNumero = '").append(nossoNumero).append("'");
        }
        if (Objects.nonNull(tipoCadastro)) {
            filtro.append(" and tributo.tipoCadastro = ").append(tipoCadastro);
        }
        if (Objects.nonNull(cadastroGeral)) {
            filtro.append(" and tributo.cadastroGeral = ").append(cadastroGeral);
        }
        if (Objects.nonNull(pessoa)) {
            filtro.append(" and pessoa.id = ").append(pessoa);
        }
        if (Objects.nonNull(pago)) {
            // The Boolean becomes the column's S/N code: true gives 'S' and false gives 'N'.
            filtro.append(" and boleto.pago = '").append(pago ? "S" : "N").append("'");
        }
        if (Objects.nonNull(dataEmissaoInicial)) {
            // Both date bounds are inclusive and are written as quoted ISO yyyy-MM-dd text.
            filtro.append(" and boleto.dataEmissao >= '").append(dataEmissaoInicial.format(DateTimeFormatter.ISO_DATE)).append("'");
        }
        if (Objects.nonNull(dataEmissaoFinal)) {
            filtro.append(" and boleto.dataEmissao <= '").append(dataEmissaoFinal.format(DateTimeFormatter.ISO_DATE)).append("'");
        }
        return filtro.toString();
    }
}
