/*
 * Holds the token read from the login answer; the setter lets the JSON mapper fill it.
 */
package br.com.ralronex.tributos.ws.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * Answer of the login on the AISE web service: the token sent as bearer on the next calls.
 */
@Getter
@Setter
public class LoginRespostaRest {

    private String idToken;
}
