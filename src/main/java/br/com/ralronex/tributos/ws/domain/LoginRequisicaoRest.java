/*
 * Holds the user and password posted as the login body; both are set once by the constructor and
 * only read afterwards.
 */
package br.com.ralronex.tributos.ws.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Body of the login on the AISE web service.
 */
@Getter
@AllArgsConstructor
public class LoginRequisicaoRest {

    private String usuario;

    private String senha;
}
