/*
 * Lists the processing states of a CDA lot, each paired with a fixed integer code and a display
 * description. JSON carries a state as its code, and reading it back goes through a lookup map
 * built from all constants.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum  SituacaoLoteCda implements EnumConverter<SituacaoLoteCda, Integer> {
    GERANDO_SIMULACAO(1, "Gerando Simulação"),
    SIMULACAO_GERADA(2, "Simulação Gerada"),
    GERANDO_CERTIDAO(3,"Gerando Certidão"),
    CERTIDAO_GERADA(4,"Certidão Gerada"),
    CANCELADO(5,"Cancelado"),
    ERRO_SIMULACAO(6, "Erro ao Gerar Simulação");

    private final Integer codigo;
    private final String descricao;
    /**
     * Declared after the constants, so the lookup map is built once every constant exists;
     * fromValue depends on it.
     */
    public static final EnumValues<SituacaoLoteCda, Integer> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoLoteCda.class);

    SituacaoLoteCda(Integer codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Jackson calls this to turn a JSON integer such as 4 into CERTIDAO_GERADA through the lookup
     * map.
     */
    @JsonCreator
    public static SituacaoLoteCda fromValue(Integer codigo){
        return ENUM_VALUES.getEnum(codigo);
    }

    /**
     * Jackson writes the code, not the constant name, so ERRO_SIMULACAO is sent as 6.
     */
    @JsonValue
    public Integer getValue() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }


}
