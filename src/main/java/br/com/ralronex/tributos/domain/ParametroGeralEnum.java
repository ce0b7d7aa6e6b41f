/*
 * Lists the keys of the general parameters, each constant pairing its key text with a Portuguese
 * description used for display. Code names a parameter by constant, getValue hands out the key
 * text through EnumConverter, and getDescricao only serves labels. The prefixes group the keys:
 * BOLETO_ and REMESSA_ name bank endpoints and OAuth settings, CHAVE_ and CODIGO_ name stored
 * values, and the ATUALIZA, PERMITE, UTILIZA, VALIDA and VISUALIZA keys name switches.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum ParametroGeralEnum implements EnumConverter<ParametroGeralEnum, String> {

    /**
     * Constants are kept in alphabetical order of key, and each first argument repeats the
     * constant name exactly; keep both the same when adding one, because getValue returns the
     * text, not the Java name.
     */
    ATUALIZAR_SITUACAO_CONTRATO("ATUALIZAR_SITUACAO_CONTRATO", "Atualizar situação do contrato de parcelamento"),
    ATUALIZA_ALVARA_DATA("ATUALIZA_ALVARA_DATA", "Atualizar data do alvará"),
    ATUALIZA_ALVARA_MOBILIARIO("ATUALIZA_ALVARA_MOBILIARIO", "Atualizar alvará no cadastro mobiliário"),
    BOLETO_ITAU_API_PIX_URL("BOLETO_ITAU_API_PIX_URL", "URL da API PIX do Itaú"),
    BOLETO_ITAU_OAUTH_CLIENTID("BOLETO_ITAU_OAUTH_CLIENTID", "Client id OAuth do Itaú"),
    BOLETO_ITAU_OAUTH_CLIENTSECRET("BOLETO_ITAU_OAUTH_CLIENTSECRET", "Client secret OAuth do Itaú"),
    BOLETO_ITAU_OAUTH_URL("BOLETO_ITAU_OAUTH_URL", "URL OAuth do Itaú"),
    BOLETO_SICOOB_API_PIX_PAGO_URL("BOLETO_SICOOB_API_PIX_PAGO_URL", "URL da API de PIX pagos do Sicoob"),
    BOLETO_SICOOB_API_PIX_WEBHOOK("BOLETO_SICOOB_API_PIX_WEBHOOK", "URL do webhook PIX do Sicoob"),
    BOLETO_SICOOB_OAUTH_CLIENTID("BOLETO_SICOOB_OAUTH_CLIENTID", "Client id OAuth do Sicoob"),
    BOLETO_SICOOB_OAUTH_URL("BOLETO_SICOOB_OAUTH_URL", "URL OAuth do Sicoob"),
    CHAVE_MASTER_SICREDI("CHAVE_MASTER_SICREDI", "Chave master do Sicredi"),
    CODIGO_AVULSO_SEQUENCIAL("CODIGO_AVULSO_SEQUENCIAL", "Código do cadastro avulso sequencial"),
    DATA_REFERENCIA_GUIA_AGRUPADA("DATA_REFERENCIA_GUIA_AGRUPADA", "Data de referência na guia agrupada"),
    GUIA_ISS_SIAFI("GUIA_ISS_SIAFI", "Guia do ISS retido informado pelo SIAFI"),
    GUIA_ISS_SIMPLES_ESTABELECIDO("GUIA_ISS_SIMPLES_ESTABELECIDO", "Guia do ISS Simples Nacional para estabelecidos"),
    GUIA_ISS_SIMPLES_NAO_ESTABELECIDO("GUIA_ISS_SIMPLES_NAO_ESTABELECIDO", "Guia do ISS Simples Nacional para não estabelecidos"),
    PERMITE_CANCELAMENTO_DEBITO_PARCELADO("PERMITE_CANCELAMENTO_DEBITO_PARCELADO", "Permite cancelamento de débito parcelado"),
    PERMITE_REGISTRO_SEM_QRCODE("PERMITE_REGISTRO_SEM_QRCODE", "Permite registro de boleto sem QR Code"),
    REMESSA_URL_SICREDI_COMANDO_INSTRUCAO("REMESSA_URL_SICREDI_COMANDO_INSTRUCAO", "URL de comando de instrução do Sicredi"),
    REMESSA_URL_SICREDI_EMISSAO("REMESSA_URL_SICREDI_EMISSAO", "URL de emissão do Sicredi"),
    REMESSA_URL_SICREDI_LOGIN("REMESSA_URL_SICREDI_LOGIN", "URL de login do Sicredi"),
    UTILIZA_SITUACAO_IMOBILIARIO("UTILIZA_SITUACAO_IMOBILIARIO", "Utiliza situação do cadastro imobiliário"),
    UTILIZA_SITUACAO_SEGMENTO("UTILIZA_SITUACAO_SEGMENTO", "Utiliza situação do segmento imobiliário"),
    UTILIZA_TESTADA_GENERICA("UTILIZA_TESTADA_GENERICA", "Utiliza testada genérica"),
    VALIDA_CDA_VALIDA_NO_CANCELAMENTO("VALIDA_CDA_VALIDA_NO_CANCELAMENTO", "Valida CDA válida no cancelamento"),
    VISUALIZA_DEBITO_NAO_CONSTITUIDO("VISUALIZA_DEBITO_NAO_CONSTITUIDO", "Visualiza débito não constituído");

    /**
     * The key text: renaming a constant leaves it unchanged, while changing it means the old text
     * no longer leads to this constant.
     */
    private final String value;

    /**
     * Display text only; no method here compares it or looks anything up by it.
     */
    private final String descricao;

    ParametroGeralEnum(String value, String descricao) {
        this.value = value;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return value;
    }

    public String getDescricao() {
        return descricao;
    }
}
