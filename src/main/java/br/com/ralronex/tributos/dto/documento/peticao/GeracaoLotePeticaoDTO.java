/*
 * Holds the petition lot filters and the checks over them. isValid requires at least one filter,
 * and isDateValid requires the emission period to be complete or absent. filtro renders the given
 * filters as readable text. The two flags are lot options, not filters, so none of these methods
 * look at them.
 */
package br.com.ralronex.tributos.dto.documento.peticao;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.Data;

/**
 * Filters choosing the certidões de dívida ativa of a petition lot (exercício of the CDA, emission period,
 * cadastro, contribuinte) and how the lot is made.
 */
@Data
public class GeracaoLotePeticaoDTO {

    private Long exercicio;

    private LocalDate dataEmissaoInicial;

    private LocalDate dataEmissaoFinal;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long pessoa;

    /**
     * Defaults to TRUE, and agruparPorContribuinte to FALSE, so an instance that never sets them
     * carries those values.
     */
    private Boolean ajuizarDebitos = Boolean.TRUE;

    private Boolean agruparPorContribuinte = Boolean.FALSE;

    /**
     * At least one filter is given.
     */
    public boolean isValid() {
        return Stream.of(exercicio, dataEmissaoInicial, dataEmissaoFinal, tipoCadastro, cadastroGeral, pessoa)
                .anyMatch(Objects::nonNull);
    }

    /**
     * Both ends of the emission period, or neither.
     */
    public boolean isDateValid() {
        return Objects.isNull(dataEmissaoInicial) == Objects.isNull(dataEmissaoFinal);
    }

    /**
     * The filters given, as text kept on the lot.
     */
    public String filtro() {
        DateTimeFormatter formato = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        List<String> partes = new ArrayList<>();
        if (Objects.nonNull(exercicio)) {
            partes.add("Exercício: " + exercicio);
        }
        if (Objects.nonNull(dataEmissaoInicial)) {
            // Relies on isDateValid having passed: with only the start date set, formatting the
            // missing end date throws NullPointerException.
            partes.add(String.format("Emissão: %s a %s", dataEmissaoInicial.format(formato), dataEmissaoFinal.format(formato)));
        }
        if (Objects.nonNull(tipoCadastro)) {
            partes.add("Tipo de cadastro: " + tipoCadastro);
        }
        if (Objects.nonNull(cadastroGeral)) {
            partes.add("Cadastro: " + cadastroGeral);
        }
        if (Objects.nonNull(pessoa)) {
            partes.add("Contribuinte: " + pessoa);
        }
        // Parts are joined in a fixed order: exercicio 2023 and tipoCadastro 1 give "Exercício:
        // 2023; Tipo de cadastro: 1", and no filters give an empty string.
        return String.join("; ", partes);
    }
}
