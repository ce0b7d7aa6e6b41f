/*
 * Plain Lombok @Data holder of four Long codes for one cadastro: its type, its number, its person
 * and its mobiliário situation.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

/**
 * A cadastro found for the CNPJ of a Super Simples or SIAFI return line.
 */
@Data
public class BaixaAutomaticaCadastroDTO {

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long pessoa;

    private Long tipoSituacaoMobiliario;
}
