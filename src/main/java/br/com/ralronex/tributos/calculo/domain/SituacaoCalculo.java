/*
 * Each state stores as its value the text of its name and carries a readable description. The
 * constants are declared in stage order: simulation, debits, lots, carnês and then the printer's
 * file.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

/**
 * Where a calculation stands: simulation, debt generation, print lots, carnês and the printer's
 * file, each with its running and error states.
 */
public enum SituacaoCalculo implements EnumConverter<SituacaoCalculo, String> {
    GERANDO_SIMULACAO("GERANDO_SIMULACAO", "Gerando simulação"),
    ERRO_SIMULACAO("ERRO_SIMULACAO", "Erro na simulação"),
    SIMULACAO_GERADA("SIMULACAO_GERADA", "Simulação gerada"),
    GERANDO_DEBITO("GERANDO_DEBITO", "Gerando débitos"),
    ERRO_GERACAO_DEBITO("ERRO_GERACAO_DEBITO", "Erro na geração de débitos"),
    DEBITO_GERADO("DEBITO_GERADO", "Débitos gerados"),
    LOTE_GERADO("LOTE_GERADO", "Lotes de impressão gerados"),
    GERANDO_CARNE("GERANDO_CARNE", "Gerando carnês"),
    ERRO_GERACAO_CARNE("ERRO_GERACAO_CARNE", "Erro na geração de carnês"),
    CARNE_GERADO("CARNE_GERADO", "Carnês gerados"),
    ARQUIVO_GERADO("ARQUIVO_GERADO", "Arquivo da gráfica gerado");

    private final String value;

    private final String descricao;

    SituacaoCalculo(String value, String descricao) {
        this.value = value;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Returns the readable text, while getValue returns the code equal to the constant's name.
     */
    public String getDescricao() {
        return descricao;
    }
}
