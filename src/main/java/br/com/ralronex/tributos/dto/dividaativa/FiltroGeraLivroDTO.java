package br.com.ralronex.tributos.dto.dividaativa;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

/**
 * Which debts a dívida ativa book inscribes: the open parcelas not yet in dívida ativa of the
 * entidade's constituted debts, due until dataVencimentoFinal (before today when not given).
 */
@Data
public class FiltroGeraLivroDTO {

    private Long entidade;

    private Long exercicioInicial;

    private Long exercicioFinal;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private LocalDate dataVencimentoFinal;

    /**
     * The conditions over the book query's aliases (td débito, tdp parcela, tsp situação da
     * parcela), each starting with "and". Inscribed by parcela, each parcela must be due; by debt,
     * every open parcela of a debt with a due open parcela is inscribed. Only numbers and dates go
     * into the text.
     */
    @JsonIgnore
    public String getFiltro(Boolean inscricaoPorParcela) {
        StringBuilder filtro = new StringBuilder(" and tdp.situacaolegal = 0 and tsp.tiposituacaoparcela = 'ABERTO'");
        condicao(filtro, "td.entidade =", entidade);
        condicao(filtro, "td.exercicio >=", exercicioInicial);
        condicao(filtro, "td.exercicio <=", exercicioFinal);
        condicao(filtro, "td.tipocadastro =", tipoCadastro);
        condicao(filtro, "td.cadastrogeral =", cadastroGeral);
        condicao(filtro, "td.guiarecolhimento =", divida);
        String vencimento = Objects.isNull(dataVencimentoFinal) ? "< current_date" : String.format("<= date '%s'", dataVencimentoFinal);
        if (Boolean.TRUE.equals(inscricaoPorParcela)) {
            filtro.append(" and tdp.datavencimento ").append(vencimento);
        } else {
            filtro.append(" and exists (select 1 from tribdebitoparcela v where v.entidade = td.entidade and v.exercicio = td.exercicio "
                    + "and v.tipocadastro = td.tipocadastro and v.cadastrogeral = td.cadastrogeral and v.guiarecolhimento = td.guiarecolhimento "
                    + "and v.subdivida = td.subdivida and exists (select 1 from tribsituacaoparcela s "
                    + "where s.situacaoparcela = v.situacaodebito and s.tiposituacaoparcela = 'ABERTO') and v.datavencimento ").append(vencimento).append(")");
        }
        return filtro.toString();
    }

    private static void condicao(StringBuilder filtro, String coluna, Long valor) {
        if (Objects.nonNull(valor)) {
            filtro.append(String.format(" and %s %d", coluna, valor));
        }
    }
}
