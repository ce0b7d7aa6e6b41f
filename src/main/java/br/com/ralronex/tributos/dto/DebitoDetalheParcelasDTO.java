/*
 * Holds a parcela's dívida ativa registration: reference month and year, cartório, distribution,
 * book, page and inscription numbers, filing date and court process.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Cartorio;
import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;

import java.time.LocalDate;

import lombok.Data;

@Data
public class DebitoDetalheParcelasDTO {

    private Long entidade;

    private Long mesReferencia;

    private Long anoReferencia;

    /**
     * idCartorio and cartorio are separate fields; nothing here keeps them in step.
     */
    private Long idCartorio;

    private Cartorio cartorio;

    private Long numeroDistribuicao;

    private Long numeroLivro;

    private Long exercicioLivroId;

    private LivroDTO livro;

    private Long numeroFolha;

    private Long numeroInscricao;

    private LocalDate dataAjuizamento;

    private String processoJudicial;
}
