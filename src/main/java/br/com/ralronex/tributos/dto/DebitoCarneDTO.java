/*
 * Groups a debit's key fields with the formas de pagamento its boletos use; toEntity turns the
 * debit's entidade, exercício and cadastro into a new Carne.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.CarneId;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A debit to print in a carnê and the formas de pagamento of its boletos.
 */
@Data
public class DebitoCarneDTO {

    private Long idDebito;

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long subDivida;

    /**
     * Starts empty; toEntity never reads it, so the forms are not copied into the Carne.
     */
    private List<DebitoAgrupadoPorFormaPagamentoDTO> formasPagamento = new ArrayList<>();

    /**
     * A new carnê of the debit's cadastro, numbered when saved.
     */
    public Carne toEntity() {
        // Only entidade and exercício go into the key; idDebito, dívida and subdívida are not
        // carried over.
        CarneId id = new CarneId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);
        Carne carne = new Carne();
        carne.setId(id);
        carne.setTipoCadastro(tipoCadastro);
        carne.setCadastroGeral(cadastroGeral);
        return carne;
    }
}
