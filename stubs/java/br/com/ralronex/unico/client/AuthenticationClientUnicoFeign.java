// Stand-in for the maker's central-login client library (not served by any registry): the login contract.
package br.com.ralronex.unico.client;

import br.com.ralronex.unico.client.dto.LoginDTO;
import br.com.ralronex.unico.client.dto.TokenDTO;

/**
 * Login to the central authentication service. No implementation is provided here: nothing in the
 * project builds the class that uses it.
 */
public interface AuthenticationClientUnicoFeign {

    TokenDTO authenticate(LoginDTO loginDTO);
}
