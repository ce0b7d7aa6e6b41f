/*
 * Validates a Brazilian CNPJ or CPF string with the Stella validators and picks which validator to
 * use by length alone.
 */
package br.com.ralronex.tributos.util;

import br.com.caelum.stella.validation.CNPJValidator;
import br.com.caelum.stella.validation.CPFValidator;

import org.apache.commons.lang3.StringUtils;

public class CnpjCpfValidator {

  private CnpjCpfValidator() {
  }

  public static Boolean isValidCnpjCpf(String cnpjCpf) {
    if (StringUtils.isBlank(cnpjCpf)) {
      return Boolean.FALSE;
    }

    // Only a string of exactly 14 characters goes to the CNPJ check. Any other length, including a
    // CNPJ written with punctuation, is validated as a CPF.
    if (cnpjCpf.length() == 14) { // CNPJ
      return isValidCnpj(cnpjCpf);
    }

    return isValidCpf(cnpjCpf);
  }

  private static boolean isValidCpf(String cpf) {
    CPFValidator cpfValidator = new CPFValidator();
    // The value is valid when the validator reports no messages.
    return cpfValidator.invalidMessagesFor(cpf).isEmpty();
  }

  private static boolean isValidCnpj(String cnpj) {
    CNPJValidator cnpjValidator = new CNPJValidator();
    return cnpjValidator.invalidMessagesFor(cnpj).isEmpty();
  }
}
