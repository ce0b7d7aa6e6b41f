/*
 * Carries the Long fields that identify a debt, built through the static factory of; equality and
 * hash code compare idDebito alone, so instances sharing an idDebito count as equal whatever their
 * other fields hold.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "idDebito")
public class DebitoIdDTO {

  private Long idDebito;
  private Long entidade;
  private Long exercicio;
  private Long tipoCadastro;
  private Long cadastroGeral;
  private Long divida;
  private Long subDivida;
  /**
   * Not set by of; it stays null unless set through its setter.
   */
  private Long idParcelamento;

  public static DebitoIdDTO of(Long idDebito, Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral, Long divida, Long subDivida) {
    var debitoIdDTO = new DebitoIdDTO();
    debitoIdDTO.setIdDebito(idDebito);
    debitoIdDTO.setEntidade(entidade);
    debitoIdDTO.setExercicio(exercicio);
    debitoIdDTO.setTipoCadastro(tipoCadastro);
    debitoIdDTO.setCadastroGeral(cadastroGeral);
    debitoIdDTO.setDivida(divida);
    debitoIdDTO.setSubDivida(subDivida);
    return debitoIdDTO;
  }

}
