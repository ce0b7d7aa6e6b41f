/*
 * The composite key of a lot line: the lot's entidade, exercicio and lote, plus the line's
 * position in the return file. of takes them in that order, and @Data supplies the value equality
 * that an embedded id needs.
 */
package br.com.ralronex.tributos.domain.pagamento;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Embeddable
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class BaixaAutomaticaDetalheId implements Serializable {

    private Long entidade;

    private Long exercicio;

    private Long lote;

    @Column(name = "sequenciaarquivo")
    private Long sequenciaArquivo;
}
