/*
 * Embeddable element stored as rows of tribcampovalidacao for a Campo; Lombok @Data gives value
 * equality on campoDependente.
 */
package br.com.ralronex.tributos.domain.camposdinamicos;

import javax.persistence.Embeddable;

import lombok.Data;

/**
 * A validation of a Campo that depends on another field, named by campoDependente (a dynamic
 * field identifier or a fixed field name).
 */
@Data
@Embeddable
public class CampoValidacao {

    private String campoDependente;
}
