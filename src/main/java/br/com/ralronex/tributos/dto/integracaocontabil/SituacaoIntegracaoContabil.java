/*
 * Lists the situations of an integration with a display text each; since rows store the constant
 * name, renaming one breaks the link to stored rows, while descricao can change freely.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

/**
 * Stored by name (@Enumerated(EnumType.STRING)); the accounting system reports the later situations.
 */
public enum SituacaoIntegracaoContabil {
    AGUARDANDO_CONTABILIZACAO("Aguardando contabilização"),
    CONTABILIZADO("Contabilizado"),
    ESTORNADO_CONTABILIDADE("Estornado pela contabilidade");

    private final String descricao;

    SituacaoIntegracaoContabil(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
