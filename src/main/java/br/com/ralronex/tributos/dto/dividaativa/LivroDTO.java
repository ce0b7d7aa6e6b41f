/*
 * Reduces a Livro entity to its key parts (entidade, exercício, book number) plus the
 * englobaParcelas flag. of reads them through the entity's composite id, which must not be null.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import br.com.ralronex.tributos.domain.Livro;

import lombok.Data;

@Data
public class LivroDTO {

    private Long entidade;

    private Long exercicio;

    private Long livro;

    private Boolean englobaParcelas;

    public static LivroDTO of(Livro livro) {
        LivroDTO dto = new LivroDTO();
        dto.setEntidade(livro.getId().getEntidade());
        dto.setExercicio(livro.getId().getExercicio());
        dto.setLivro(livro.getId().getLivro());
        dto.setEnglobaParcelas(livro.getEnglobaParcelas());
        return dto;
    }
}
