// Stand-in for the maker's core library (not served by any registry): licence/registration check contract.
package br.com.ralronex.core.common.service;

import br.com.ralronex.core.common.dto.RegistroDTO;

public interface ValidaRegistroService {

    Boolean isValid(String modulo, String nome);

    Boolean isValid(RegistroDTO registro);
}
