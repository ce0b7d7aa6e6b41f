/*
 * Lombok @Data gives getters, setters, equals and hashCode over the six key fields, all nullable
 * Longs.
 */
package br.com.ralronex.tributos.params;

import lombok.Data;

/**
 * Key of a debit (without its parcela).
 */
@Data
public class DebitoParams {

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long subDivida;
}
