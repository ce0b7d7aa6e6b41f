/*
 * Form-bound holder of an entidade and, for each of three banks, a certificate's password and file
 * name, with Lombok getters and setters.
 */
package br.com.ralronex.tributos.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Form fields of the PIX parameters; the certificates come as separate file parts.
 */
@Getter
@Setter
public class ParametroPixDTO {

    private Long entidade;
    private String senhaCertificadoItau;
    private String nomeArquivoCertificadoItau;
    private String senhaCertificadoBradesco;
    private String nomeArquivoCertificadoBradesco;
    private String senhaCertificadoSicoob;
    private String nomeArquivoCertificadoSicoob;
}
