/*
 * Three plain constants that carry no value beyond their name and position.
 */
package br.com.ralronex.tributos.enums;

/**
 * SIM-AM data sets whose generation SimAmGeracaoDadosService starts.
 */
public enum TipoArquivoSimAm {

    IMPLANTACAO_SALDO,
    IMPLANTACAO_SALDO_X_MOVIMENTACAO_MENSAL,
    ARQUIVOS_DE_MOVIMENTACAO_MENSAL
}
