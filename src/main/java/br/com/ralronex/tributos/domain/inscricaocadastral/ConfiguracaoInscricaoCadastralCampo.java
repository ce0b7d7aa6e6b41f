/*
 * Holds one label, embedded in ConfiguracaoInscricaoCadastral once per part under a renamed
 * column.
 */
package br.com.ralronex.tributos.domain.inscricaocadastral;

import javax.persistence.Embeddable;

import lombok.Data;

/**
 * Setting of one part of the inscrição cadastral: the label the municipality uses for it.
 */
@Data
@Embeddable
public class ConfiguracaoInscricaoCadastralCampo {

    private String descricao;
}
