/*
 * Describes a field for validation by name, label and the label of its group's functionality.
 */
package br.com.ralronex.tributos.dto.camposdinamicos;

import br.com.ralronex.tributos.domain.camposdinamicos.Campo;

import lombok.Data;

/**
 * A field a dynamic-field validation may depend on: a dynamic one (by identificador) or a fixed
 * one of the cadastro (by Java field name).
 */
@Data
public class CampoValidacaoDTO {

    private String nome;

    private String descricao;

    private String descricaoGrupo;

    private Boolean dinamico;

    /**
     * Only dynamic fields come from here, flagged dinamico true; the group label is read through
     * the field's group and its functionality, so both must be set.
     */
    public static CampoValidacaoDTO from(Campo campo) {
        CampoValidacaoDTO dto = new CampoValidacaoDTO();
        dto.setNome(campo.getIdentificador());
        dto.setDescricao(campo.getDescricao());
        dto.setDescricaoGrupo(campo.getGrupoCampo().getFuncionalidade().getDescricao());
        dto.setDinamico(Boolean.TRUE);
        return dto;
    }
}
