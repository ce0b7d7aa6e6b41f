/*
 * Names the settings scoped by entidade and exercicio. Each constant's getValue returns its own
 * name, the code stored in ParametroEntidadeExercicio.parametro.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum ParametroEntidadeExercicioEnum implements EnumConverter<ParametroEntidadeExercicioEnum, String> {

    BUSCA_AVULSO_SIAFI("BUSCA_AVULSO_SIAFI"),
    ENGLOBA_DEBITO_DIVIDA_ATIVA("ENGLOBA_DEBITO_DIVIDA_ATIVA"),
    FORMA_PAGAMENTO_PADRAO("FORMA_PAGAMENTO_PADRAO"),
    ISENCAO_VALORMINIMO_DEBITO("ISENCAO_VALORMINIMO_DEBITO"),
    MOTIVO_DEDUCAO_PAGO_MENOR("MOTIVO_DEDUCAO_PAGO_MENOR");

    private final String value;

    ParametroEntidadeExercicioEnum(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
