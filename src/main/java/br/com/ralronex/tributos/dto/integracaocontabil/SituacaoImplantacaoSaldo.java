/*
 * The name is what is stored, so renaming the constant changes the stored text.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

/**
 * Situation of a balance set-up (tcecontroleimplantacao.situacao), stored by name.
 */
public enum SituacaoImplantacaoSaldo {
    AGUARDANDO_CONTABILIZACAO
}
