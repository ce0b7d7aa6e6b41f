/*
 * Base of the debit rows the acréscimo calculation works on: each holds its parcela and tributo
 * keys, the principal, three acréscimos and four matching discounts. Totals are derived on read,
 * not stored. add sums another row's eight values into this one, and agruparPorParcela uses it to
 * fold the rows of one parcela into its first row.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * One debit row (a tributo of a parcela) whose acréscimos (juros, multa, correção) and discounts are
 * calculated by CalculoAcrescimoService. Subclasses add what their screen or process needs.
 */
@Getter
@Setter
public abstract class CalculaAcrescimoBaseDTO {

    protected Long idDebito;

    protected Long entidade;

    protected Long exercicio;

    protected Long tipoCadastro;

    protected Long cadastroGeral;

    protected Long divida;

    protected Long subDivida;

    protected Long parcela;

    protected String tributo;

    protected Long pessoa;

    protected LocalDate dataVencimento;

    protected Boolean parcelado = Boolean.FALSE;

    protected Boolean reparcelado = Boolean.FALSE;

    protected Long situacao;

    protected String situacaoDebitoDescricao;

    /**
     * Code of the TipoSituacaoParcela of the parcela's situation.
     */
    protected String tipoSituacaoParcela;

    /**
     * The eight values start at zero so new rows add and total without null checks; internalAdd
     * fails if the other row holds a null.
     */
    protected BigDecimal valorPrincipal = BigDecimal.ZERO;

    protected BigDecimal valorJuros = BigDecimal.ZERO;

    protected BigDecimal valorMulta = BigDecimal.ZERO;

    protected BigDecimal valorCorrecao = BigDecimal.ZERO;

    protected BigDecimal valorDescontoPrincipal = BigDecimal.ZERO;

    protected BigDecimal valorDescontoJuros = BigDecimal.ZERO;

    protected BigDecimal valorDescontoMulta = BigDecimal.ZERO;

    protected BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;

    /**
     * Juros plus multa plus correção.
     */
    public BigDecimal getValorAcrescimos() {
        return valorJuros.add(valorMulta).add(valorCorrecao);
    }

    /**
     * Principal plus acréscimos, less the four discounts.
     */
    public BigDecimal getValorTotal() {
        // Example: principal 100, juros 5, multa 2, correção 3 and discounts 10, 1, 0, 0 give 99.
        return valorPrincipal.add(getValorAcrescimos())
                .subtract(valorDescontoPrincipal)
                .subtract(valorDescontoJuros)
                .subtract(valorDescontoMulta)
                .subtract(valorDescontoCorrecao);
    }

    /**
     * Adds the values of dto to this row and returns this row. Subclasses with values of their own
     * override it, sum theirs and then call internalAdd.
     */
    public <T extends CalculaAcrescimoBaseDTO> T add(T dto) {
        return internalAdd(dto);
    }

    /**
     * Mutates this row and returns it cast to T; the cast is not checked at run time, so T must be
     * this row's own type.
     */
    @SuppressWarnings("unchecked")
    protected <T extends CalculaAcrescimoBaseDTO> T internalAdd(T dto) {
        valorPrincipal = valorPrincipal.add(dto.getValorPrincipal());
        valorJuros = valorJuros.add(dto.getValorJuros());
        valorMulta = valorMulta.add(dto.getValorMulta());
        valorCorrecao = valorCorrecao.add(dto.getValorCorrecao());
        valorDescontoPrincipal = valorDescontoPrincipal.add(dto.getValorDescontoPrincipal());
        valorDescontoJuros = valorDescontoJuros.add(dto.getValorDescontoJuros());
        valorDescontoMulta = valorDescontoMulta.add(dto.getValorDescontoMulta());
        valorDescontoCorrecao = valorDescontoCorrecao.add(dto.getValorDescontoCorrecao());
        return (T) this;
    }

    /**
     * One row per parcela (entidade, exercício, cadastro, dívida, subdívida, parcela), in the order
     * the parcelas first appear. The first row of each parcela receives the sum of the others
     * through add, so the rows of the list passed in are changed.
     */
    public static <T extends CalculaAcrescimoBaseDTO> List<T> agruparPorParcela(List<T> debitos) {
        // LinkedHashMap keeps the keys in first-seen order; the List key compares element by
        // element, so null parts still match.
        Map<List<Long>, T> parcelas = new LinkedHashMap<>();
        // merge stores the first row of a key and, for each later one, calls add on the stored
        // row, which sums into it and returns it. Example: tributos A (100) and B (50) of one
        // parcela give the A row with principal 150 and tributo still A.
        debitos.forEach(debito -> parcelas.merge(chaveParcela(debito), debito, (agrupado, outro) -> agrupado.add(outro)));
        // Copies the merged rows into a new list; the input list keeps all its rows, the first of
        // each parcela now holding the sums.
        return new ArrayList<>(parcelas.values());
    }

    private static List<Long> chaveParcela(CalculaAcrescimoBaseDTO debito) {
        // idDebito, tributo and pessoa are not in the key, so rows differing only in them are
        // merged.
        return Arrays.asList(debito.entidade, debito.exercicio, debito.tipoCadastro, debito.cadastroGeral, debito.divida,
                debito.subDivida, debito.parcela);
    }
}
