/*
 * Builds the body sent to the bank to register a boleto from the boleto, the CNAB 240 parameters
 * and the entidade. from fills the beneficiary codes from the boleto's convenio, then the payer
 * from its Pessoa and, through setEndereco, that person's first main address. It next falls back
 * to the entidade's city and state, and finally sets document kind, seu número, due date, amount
 * and interest. Fields left null are omitted from the JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicredi;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Agencia;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoEspecieTitulo;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

/**
 * Body of the registration of a boleto at the bank: beneficiary (agência, posto, cedente),
 * nosso número, payer, kind of document, due date, amount and interest. The payer's city and
 * state fall back to the entidade's when the payer has no main address.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EmissaoBoletoSicrediDTO {

    /**
     * Shared with AlteracaoVencimentoBoletoSicrediDTO; a DateTimeFormatter is immutable, so this
     * one instance serves every call.
     */
    static final DateTimeFormatter FORMATO_DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /**
     * Ids of CNAB240CodigoJuros that from maps to tipoJuros A (1) and B (2); any other id sends no
     * interest.
     */
    private static final Long JUROS_VALOR_POR_DIA = 1L;

    private static final Long JUROS_TAXA_MENSAL = 2L;

    private String agencia;

    private String posto;

    private String cedente;

    private String nossoNumero;

    /**
     * 1 for a natural person, 2 for a company.
     */
    private String tipoPessoa;

    private String cpfCnpj;

    private String nome;

    private String endereco;

    private String cidade;

    private String uf;

    private String cep;

    private String especieDocumento;

    private String seuNumero;

    private String dataVencimento;

    private BigDecimal valor;

    /**
     * A for an amount per day, B for a monthly rate.
     */
    private String tipoJuros;

    private BigDecimal juros;

    /**
     * The boleto, its modelo and convenio, parametroCNAB240 and the boleto's due date must be
     * non-null; entidade may be null.
     */
    public static EmissaoBoletoSicrediDTO from(Bloqueto boleto, ParametroCNAB240 parametroCNAB240, Entidade entidade) {
        EmissaoBoletoSicrediDTO dto = new EmissaoBoletoSicrediDTO();
        Convenio convenio = boleto.getModeloBloqueto().getConvenio();
        dto.setAgencia(Optional.ofNullable(convenio.getContaBancaria()).map(ContaBancaria::getAgencia).map(Agencia::getAgencia)
                .map(agencia -> StringUtils.leftPad(agencia, 4, '0')).orElse(null));
        dto.setPosto(Optional.ofNullable(convenio.getCodigoPosto()).map(posto -> StringUtils.leftPad(posto, 2, '0')).orElse(null));
        dto.setCedente(Optional.ofNullable(convenio.getCodigoCedente()).map(cedente -> StringUtils.leftPad(cedente, 5, '0')).orElse(null));
        dto.setNossoNumero(boleto.getNossoNumero());

        Pessoa pessoa = boleto.getPessoa();
        if (Objects.nonNull(pessoa)) {
            // Only TipoPessoa.JURIDICA gives 2; any other value, null included, gives 1.
            dto.setTipoPessoa(TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa()) ? "2" : "1");
            // Strips every non-digit, e.g. 123.456.789-01 becomes 12345678901.
            dto.setCpfCnpj(Optional.ofNullable(pessoa.getCnpjCpf()).map(numero -> numero.replaceAll("\\D", "")).orElse(null));
            dto.setNome(pessoa.getNome());
            // Only the first address flagged principal is used; with none, endereco, cidade, uf
            // and cep stay null and the fallback below may fill cidade and uf.
            pessoa.getEnderecos().stream().filter(endereco -> Boolean.TRUE.equals(endereco.getPrincipal())).findFirst()
                    .ifPresent(endereco -> dto.setEndereco(endereco, entidade));
        }
        // This also runs when the main address had no city, and then it overwrites the uf that
        // setEndereco had set with the entidade's.
        if (Objects.isNull(dto.getCidade()) && Objects.nonNull(entidade)) {
            dto.setCidade(Optional.ofNullable(entidade.getCidade()).map(Cidade::getDescricao).orElse(null));
            dto.setUf(entidade.getUnidadeFederacao());
        }

        dto.setEspecieDocumento(Optional.ofNullable(parametroCNAB240.getIdEspecieTitulo()).map(CNAB240CodigoEspecieTitulo::getIdEspecie).orElse(null));
        dto.setSeuNumero(String.valueOf(boleto.getBloqueto()));
        dto.setDataVencimento(FORMATO_DATA.format(boleto.getDataVencimento()));
        // A null amount is sent as 0.00; any other is rounded half-up to cents, e.g. 10.005
        // becomes 10.01 and 10 becomes 10.00.
        dto.setValor(Optional.ofNullable(boleto.getValorBloqueto()).orElse(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP));

        Long codigoJuros = Optional.ofNullable(parametroCNAB240.getCodigoJuros()).map(CNAB240CodigoJuros::getId).orElse(null);
        // Interest is sent only when a rate is set and the code is 1 or 2. For example, code 2
        // with 1.00 gives tipoJuros B and juros 1.00, while code 3 or a null rate leaves both
        // fields out of the JSON.
        if (Objects.nonNull(parametroCNAB240.getValorJurosDiaTaxa())
                && (JUROS_VALOR_POR_DIA.equals(codigoJuros) || JUROS_TAXA_MENSAL.equals(codigoJuros))) {
            dto.setTipoJuros(JUROS_VALOR_POR_DIA.equals(codigoJuros) ? "A" : "B");
            dto.setJuros(parametroCNAB240.getValorJurosDiaTaxa());
        }
        return dto;
    }

    /**
     * The street line is the logradouro's description plus a comma and the number when there is
     * one, e.g. Rua A, 120; without a logradouro the line is null even if a number exists.
     */
    private void setEndereco(EnderecoPessoa endereco, Entidade entidade) {
        this.endereco = Optional.ofNullable(endereco.getLogradouro()).map(Logradouro::getDescricao)
                .map(logradouro -> Objects.isNull(endereco.getNumero()) ? logradouro : logradouro + ", " + endereco.getNumero())
                .orElse(null);
        this.cidade = Optional.ofNullable(endereco.getCidade()).map(Cidade::getDescricao).orElse(null);
        this.uf = Optional.ofNullable(endereco.getUnidadeFederacao()).map(UnidadeFederacao::getUnidadeFederacao)
                .orElse(Optional.ofNullable(entidade).map(Entidade::getUnidadeFederacao).orElse(null));
        // The CEP is turned to text and padded to eight characters, e.g. 1310100 becomes 01310100.
        this.cep = Optional.ofNullable(endereco.getCep()).map(cep -> StringUtils.leftPad(String.valueOf(cep), 8, '0')).orElse(null);
    }
}
