/*
 * Carries the book key, an optional registro sequence and the MotivoDeducao entity to record on
 * the reversal.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.MotivoDeducao;

import lombok.Data;

/**
 * A dívida ativa book (entidade, exercício, number) or one of its registros (sequencia) to reverse, with the
 * reason.
 */
@Data
public class LivroParcelaEstornoDTO {

    private Long entidade;

    private Long exercicio;

    private Long livro;

    private Long sequencia;

    private MotivoDeducao motivoDeducao;
}
