/*
 * Plain holder for an issued document's data, its requester, the cadastro it refers to and its
 * situation text; Lombok generates the getters and setters.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.Data;

/**
 * Public view of an issued document, used to check its authenticity.
 */
@Data
public class DocumentoAutenticadoDTO {

    /**
     * Here documento is text, while DocumentoDTO holds the document number as a Long.
     */
    private Long exercicio;
    private Long tipoDocumento;
    private String documento;
    private String descricao;
    private Boolean impressaoWeb;
    private String cnpjCpf;
    private LocalDate dataEmissao;
    private LocalDate dataValidade;
    private String outraFinalidade;
    private String finalidade;
    private String requerente;
    private String cpfRequerente;
    private String tipoPessoaRequerente;
    private String subTipo;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private String descricaoSituacao;
}
