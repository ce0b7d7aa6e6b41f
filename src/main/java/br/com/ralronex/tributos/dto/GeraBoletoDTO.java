/*
 * Boleto request: the parcelas, the boleto kind, exercise, reference date, origin and issuing
 * user, plus an optional deduction reason and note.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A request for boletos of the given debit parcelas.
 */
@Data
public class GeraBoletoDTO {

    private List<DebitoParcelaDTO> debitos = new ArrayList<>();

    private TipoBloqueto tipoBoleto;

    private Long exercicio;

    private LocalDate dataReferencia;

    /**
     * Defaults are no carnê printing and only constituted debts, so omitted flags keep these
     * values instead of null.
     */
    private Boolean impressaoCarne = Boolean.FALSE;

    private Boolean somenteConstituidos = Boolean.TRUE;

    private OrigemEmissao origemEmissao;

    private Long pessoa;

    private Long motivoDeducao;

    private String observacao;

    private String usuario;
}
