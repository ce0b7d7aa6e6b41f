/*
 * Fixed catalogue of message types, numbered 1 to 17 in declaration order, each with a Portuguese
 * label. getValue gives the numeric code, and fromValue turns a code back into its constant
 * through a map that is built once when the class loads.
 */
package br.com.ralronex.tributos.domain.tipomensagem;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

public enum TipoMensagemEnum implements EnumConverter<TipoMensagemEnum, Long> {

    IMPORTADO(1L, "Importado"),
    BOLETO_VALIDADO(2L, "Boleto validado"),
    BOLETO_VALIDADO_PAGO_A_MAIOR(3L, "Boleto validado pago a maior"),
    BOLETO_PAGO_A_MENOR(4L, "Boleto pago a menor"),
    BOLETO_PAGO_DUPLICIDADE(5L, "Boleto pago em duplicidade"),
    BOLETO_NAO_IDENTIFICADO(6L, "Boleto não identificado"),
    BOLETO_SEM_DEBITOS(7L, "Boleto sem débitos"),
    BOLETO_ZERADO(8L, "Boleto com valor zerado"),
    DESCONTO_CONCEDIDO(9L, "Desconto concedido"),
    DESCONTO_CONCEDIDO_AUTOMATICO(10L, "Desconto concedido automaticamente"),
    AUTORIZADO_PAGO_A_MENOR(11L, "Autorizado pagamento a menor"),
    CADASTRO_MOBILIARIO_NAO_ENCONTRADO(12L, "Cadastro mobiliário não encontrado"),
    GUIA_NAO_ENCONTRADA(13L, "Guia não encontrada"),
    RECEITA_PADRAO_NAO_ENCONTRADA(14L, "Receita padrão não encontrada"),
    ERRO_NAO_IDENTIFICADO(15L, "Erro não identificado"),
    PAGO_COM_SUCESSO(16L, "Pago com sucesso"),
    PAGO_COM_DESCONTO_CONCEDIDO(17L, "Pago com desconto concedido");

    /**
     * Declared after the constants, which Java initializes first, so the map is built when all
     * seventeen constants already exist.
     */
    private static final EnumValues<TipoMensagemEnum, Long> VALUES = EnumUtils.getEnumValuesMap(TipoMensagemEnum.class);

    private final Long value;

    private final String descricao;

    TipoMensagemEnum(Long value, String descricao) {
        this.value = value;
        this.descricao = descricao;
    }

    @Override
    public Long getValue() {
        return value;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Looks the code up in the shared map; for example 16L gives PAGO_COM_SUCESSO and 2L gives
     * BOLETO_VALIDADO, and the argument is a Long, so int codes must be boxed as Long.
     */
    public static TipoMensagemEnum fromValue(Long value) {
        return VALUES.getEnum(value);
    }
}
