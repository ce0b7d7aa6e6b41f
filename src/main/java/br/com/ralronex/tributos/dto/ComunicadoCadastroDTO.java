/*
 * Lombok accessors carry one cadastro's notice sequence, the situation its validation reached and
 * text describing that situation.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

/**
 * The notice of a cadastro in a comunicado and the state its address validation left it in.
 */
@Data
public class ComunicadoCadastroDTO {

    private Long sequencia;

    private SituacaoComunicadoCadastro situacao;

    private String descricaoSituacao;
}
