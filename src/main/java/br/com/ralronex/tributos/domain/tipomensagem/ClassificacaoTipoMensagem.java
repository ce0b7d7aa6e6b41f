/*
 * Four message-type classifications, each with a string code equal to its name, plus two derived
 * checks: verification is allowed for every classification except BAIXADO, and baixa only for
 * VALIDADO.
 */
package br.com.ralronex.tributos.domain.tipomensagem;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum ClassificacaoTipoMensagem implements EnumConverter<ClassificacaoTipoMensagem, String> {

    IMPORTADO("IMPORTADO"),
    VALIDADO("VALIDADO"),
    INCONSISTENTE("INCONSISTENTE"),
    BAIXADO("BAIXADO");

    private final String value;

    ClassificacaoTipoMensagem(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    public Boolean permiteVerificacao() {
        return !BAIXADO.equals(this);
    }

    public Boolean permiteBaixa() {
        return VALIDADO.equals(this);
    }
}
