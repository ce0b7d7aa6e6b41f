/*
 * Defines the contract every SIM-AM file maintenance record shares and sets up Jackson
 * polymorphism, so a JSON object becomes the matching record class according to its
 * tipoRegistroSimAm value. Twelve subtypes are registered, covering credit and active-debt
 * operations, each paired with an estorno variant.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;

/**
 * With EXISTING_PROPERTY, Jackson reads the tag from the tipoRegistroSimAm field when
 * deserializing but writes no extra one, so the getter's value is the tag seen in JSON; an
 * unregistered tag makes deserialization fail.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = As.EXISTING_PROPERTY, property = "tipoRegistroSimAm")
@JsonSubTypes({
        // Each name must equal the enum value its class returns, or a record would not read back
        // as the same class.
        @Type(value = LancamentoCreditoMaDTO.class, name = "LANCAMENTO_CREDITO"),
        @Type(value = EstornoLancamentoCreditoMaDTO.class, name = "ESTORNO_LANCAMENTO_CREDITO"),
        @Type(value = AtualizacaoMonetariaCreditoMaDTO.class, name = "ATUALIZACAO_MONETARIA_CREDITO"),
        @Type(value = EstornoAtualizacaoMonetariaCreditoMaDTO.class, name = "ESTORNO_ATUALIZACAO_MONETARIA_CREDITO"),
        @Type(value = DeducaoCreditoMaDTO.class, name = "DEDUCAO_CREDITO"),
        @Type(value = EstornoDeducaoCreditoMaDTO.class, name = "ESTORNO_DEDUCAO_CREDITO"),
        @Type(value = InscricaoCreditoDividaAtivaMaDTO.class, name = "INSCRICAO_CREDITO_DIVIDA_ATIVA"),
        @Type(value = EstornoInscricaoCreditoDividaAtivaMaDTO.class, name = "ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA"),
        @Type(value = AtualizacaoMonetariaCreditoDividaAtivaMaDTO.class, name = "ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA"),
        @Type(value = EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO.class, name = "ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA"),
        @Type(value = DeducaoCreditoDividaAtivaMaDTO.class, name = "DEDUCAO_CREDITO_DIVIDA_ATIVA"),
        @Type(value = EstornoDeducaoCreditoDividaAtivaMaDTO.class, name = "ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA")
})
public interface BaseArquivoSimAmDTO {

    // Supplies the value written out as the tipoRegistroSimAm discriminator.
    TipoRegistroSimAm getTipoRegistroSimAm();

    Boolean hasError();

}
