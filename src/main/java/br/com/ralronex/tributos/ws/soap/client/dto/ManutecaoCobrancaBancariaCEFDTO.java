/*
 * Builds the bank's "inclui boleto" SOAP request from a Bloqueto and its CNAB240 parameters,
 * wrapped in a DTO that holds the finished request. The static factory from() resolves the
 * convenio number once and reuses it for both the authentication hash and the body. It then
 * assembles the header, the hash and a body of title, payer, interest, fine, post-due and payment
 * blocks. Every helper is static and reads only its arguments, so the single request field is the
 * only state, written once by from().
 */
package br.com.ralronex.tributos.ws.soap.client.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.soap.webservice.caixa.manutencao.DadosEntradaType;
import br.com.ralronex.soap.webservice.caixa.manutencao.EnderecoType;
import br.com.ralronex.soap.webservice.caixa.manutencao.IncluiBoletoEntradaType;
import br.com.ralronex.soap.webservice.caixa.manutencao.JurosMoraType;
import br.com.ralronex.soap.webservice.caixa.manutencao.MultaType;
import br.com.ralronex.soap.webservice.caixa.manutencao.PagadorType;
import br.com.ralronex.soap.webservice.caixa.manutencao.PagamentoType;
import br.com.ralronex.soap.webservice.caixa.manutencao.PosVencimentoType;
import br.com.ralronex.soap.webservice.caixa.manutencao.ServicoEntradaNegocialType;
import br.com.ralronex.soap.webservice.caixa.manutencao.TituloEntradaType;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoLogradouro;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.domain.cnab240.CNAB240Aceite;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoEspecieTitulo;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoMulta;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoProtesto;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.enums.cnab240.TipoAceite;
import br.com.ralronex.tributos.enums.manutencaobancariacef.AcaoPosVencimento;
import br.com.ralronex.tributos.enums.manutencaobancariacef.OperacaoServico;
import br.com.ralronex.tributos.enums.manutencaobancariacef.SistemaOrigem;
import br.com.ralronex.tributos.enums.manutencaobancariacef.TipoJurosMora;
import br.com.ralronex.tributos.enums.manutencaobancariacef.TipoMulta;
import br.com.ralronex.tributos.enums.manutencaobancariacef.TipoPagamento;
import br.com.ralronex.tributos.enums.manutencaobancariacef.UsuarioServicoSGCP;
import br.com.ralronex.tributos.enums.manutencaobancariacef.VersaoServico;
import br.com.ralronex.tributos.util.BooleanToStringUtils;
import br.gov.caixa.sibar.HEADERBARRAMENTOTYPE;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import lombok.Data;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates the accessors, equals, hashCode and toString for the request field; from()
 * relies on the generated setter.
 */
@Data
public class ManutecaoCobrancaBancariaCEFDTO {

    /**
     * Sent as CODIGOMOEDA on every title built here.
     */
    private static final Short MOEDA_REAL = (short) 9;
    /**
     * Fallback TIPOESPECIE used when the parameters carry no especie de título.
     */
    private static final Short ESPECIE_OUTROS = (short) 99;
    /**
     * Sent as QUANTIDADEPERMITIDA, so the title accepts a single payment.
     */
    private static final Short QUANTIDADE_PAGAMENTO_PERMITIDO = (short) 1;
    /**
     * Overrides the devolução days with zero when the boleto allows payment after its due date.
     */
    private static final Short DIAS_BAIXA_MINIMA = (short) 0;
    /**
     * ISO date text for XMLGregorianCalendar parsing; for example, a date becomes
     * "2030-01-31"-shaped text that newXMLGregorianCalendar accepts.
     */
    private static final DateTimeFormatter DATETIMEFORMATTER_ANO_MES_DIA = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Header timestamp with no separators, taken from the local clock when the header is built.
     */
    private static final DateTimeFormatter DATETIMEFORMATER_YYYY_M_MDD_H_HMMSS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /**
     * Day-month-year form used only inside the authentication string.
     */
    private static final DateTimeFormatter DATETIMEFORMATER_DD_M_MYYYY = DateTimeFormatter.ofPattern("ddMMyyyy");
    /**
     * Truncation limits applied with substring before accent stripping; the value 15 serves both
     * bairro and cidade.
     */
    private static final int MAX_WIDTH_NOME_PAGADOR = 40;
    private static final int MAX_WIDTH_LOGRADOURO = 40;
    private static final int MAX_WIDTH_ENDERECO_PAGADOR = 15;
    private static final int MAX_WIDTH_UF_PAGADOR = 2;
    /**
     * Two decimal places, rounded HALF_EVEN, for every monetary value and rate sent.
     */
    private static final int SCALE = 2;

    /**
     * Filled only through from(); a DTO built with the no-arg constructor keeps it null.
     */
    private ServicoEntradaNegocialType request;

    /**
     * Returns null instead of throwing when either input is null; otherwise failures surface as
     * EloValidationException, or as parsing exceptions from the numeric conversions.
     */
    public static ManutecaoCobrancaBancariaCEFDTO from(Bloqueto boleto, ParametroCNAB240 parametrosCNAB240Caixa) {
        if (Objects.isNull(boleto) || Objects.isNull(parametrosCNAB240Caixa)) {
            return null;
        }
        ManutecaoCobrancaBancariaCEFDTO manutecaoCobrancaBancariaCEFDTO = new ManutecaoCobrancaBancariaCEFDTO();
        manutecaoCobrancaBancariaCEFDTO.setRequest(getRequestServicoEntradaNegocial(boleto, parametrosCNAB240Caixa));
        return manutecaoCobrancaBancariaCEFDTO;
    }

    /**
     * The convenio is resolved first so a missing convenio throws before anything is built. The
     * header must be set before AUTENTICACAO, because that value is written through getHEADER().
     */
    private static ServicoEntradaNegocialType getRequestServicoEntradaNegocial(Bloqueto boleto, ParametroCNAB240 parametrosCNAB240Caixa) {
        ServicoEntradaNegocialType request = new ServicoEntradaNegocialType();
        Integer numeroConvenio = getConvenio(boleto);
        request.setHEADER(getHeader(boleto));
        request.getHEADER().setAUTENTICACAO(generateCodigoAutenticacao(boleto, parametrosCNAB240Caixa, numeroConvenio));
        request.setDADOS(getBody(boleto, parametrosCNAB240Caixa, numeroConvenio));
        return request;
    }

    /**
     * Every header value is a fixed enum value except DATAHORA, so two requests differ in the
     * header only by their timestamp.
     */
    private static HEADERBARRAMENTOTYPE getHeader(Bloqueto boleto) {
        HEADERBARRAMENTOTYPE header = new HEADERBARRAMENTOTYPE();
        header.setVERSAO(VersaoServico.VERSION_ONE_DOT_TWO.getValue());
        header.setUSUARIOSERVICO(UsuarioServicoSGCP.SGCBS02P.getValue());
        header.setOPERACAO(OperacaoServico.INCLUI_BOLETO.getValue());
        header.setSISTEMAORIGEM(SistemaOrigem.SIGCB.getValue());
        header.setDATAHORA(LocalDateTime.now().format(DATETIMEFORMATER_YYYY_M_MDD_H_HMMSS));
        return header;
    }

    // Base64 SHA-256 of convenio, nosso numero, vencimento, valor in cents and CNPJ, each zero-padded
    private static String generateCodigoAutenticacao(Bloqueto boleto, ParametroCNAB240 parametrosCNAB240Caixa, Integer numeroConvenio) {
        try {
            // Worked example: convenio 1234 gives "0001234", and a valor of 10.5 gives 10.50, then
            // 1050, then "000000000001050". A null vencimento contributes an empty string rather
            // than padding, so the hashed text gets shorter. Because of the scaling,
            // longValueExact only throws when the cents exceed the long range.
            String autenticacao = String.format("%s%s%s%s%s",
                    StringUtils.leftPad(numeroConvenio.toString(), 7, "0"),
                    StringUtils.leftPad(getNossoNumeroByBoleto(boleto), 17, "0"),
                    Optional.ofNullable(boleto.getDataVencimento())
                            .map(vencimento -> vencimento.format(DATETIMEFORMATER_DD_M_MYYYY))
                            .orElse(""),
                    StringUtils.leftPad(Optional.ofNullable(boleto.getValorBloqueto())
                            .map(x -> x.setScale(SCALE, RoundingMode.HALF_EVEN).multiply(BigDecimal.valueOf(100)).longValueExact())
                            .orElse(0L).toString(), 15, "0"),
                    StringUtils.leftPad(Optional.ofNullable(parametrosCNAB240Caixa.getEntidade())
                            .map(Entidade::getCnpj).orElse(""), 14, "0")
            );
            // The text is hashed as ISO8859-1 bytes; the checked algorithm and encoding exceptions
            // are rethrown as EloValidationException.
            return Base64.encodeBase64String(MessageDigest.getInstance("SHA-256").digest(autenticacao.getBytes("ISO8859-1")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
            throw new EloValidationException(String.format("Não foi possível realizar a geração do código de autenticação: %s", ex.getMessage()));
        }
    }

    /**
     * Only DatatypeConfigurationException is converted here. A non-numeric nosso número fails in
     * Long.parseLong, and an unknown juros or protest code fails in fromValue, with their own
     * exceptions.
     */
    private static DadosEntradaType getBody(Bloqueto boleto, ParametroCNAB240 parametrosCNAB240Caixa, Integer numeroConvenio) {
        try {
            IncluiBoletoEntradaType boletoEntrada = new IncluiBoletoEntradaType();
            boletoEntrada.setCODIGOBENEFICIARIO(numeroConvenio);
            TituloEntradaType titulo = new TituloEntradaType();
            String nossoNumero = getNossoNumeroByBoleto(boleto);
            // The parsed value includes the modalidade prefix that getNossoNumeroByBoleto
            // prepends; an empty result is sent as 0.
            titulo.setNOSSONUMERO(!StringUtils.isEmpty(nossoNumero)
                    ? Long.parseLong(nossoNumero) : 0L);
            // Takes characters 7 through 16 of the combined nosso número and left-pads them to 11.
            // For example, a 17-character value yields 10 characters plus one leading zero, while
            // a value of 7 or fewer characters yields "00000000000".
            titulo.setNUMERODOCUMENTO(StringUtils.leftPad(StringUtils.substring(nossoNumero, 7, 17), 11, "0"));
            // Set to the day after the due date and shared by juros and multa as their start date;
            // it stays null, leaving both undated, when the boleto has no due date.
            XMLGregorianCalendar dataVencimentoFuturo = null;
            if (Objects.nonNull(boleto.getDataVencimento())) {
                titulo.setDATAVENCIMENTO(DatatypeFactory.newInstance().newXMLGregorianCalendar(boleto.getDataVencimento().format(DATETIMEFORMATTER_ANO_MES_DIA)));
                dataVencimentoFuturo = DatatypeFactory.newInstance().newXMLGregorianCalendar(boleto.getDataVencimento().plusDays(1).format(DATETIMEFORMATTER_ANO_MES_DIA));
            }
            // VALOR is left unset when the boleto has no value, whereas the hash uses 0 in that
            // case.
            Optional.ofNullable(boleto.getValorBloqueto())
                    .ifPresent(valorBoleto -> titulo.setVALOR(valorBoleto.setScale(SCALE, RoundingMode.HALF_EVEN)));
            titulo.setTIPOESPECIE(Optional.ofNullable(parametrosCNAB240Caixa.getIdEspecieTitulo())
                    .map(CNAB240CodigoEspecieTitulo::getEspecieTitulo).map(Long::shortValue).orElse(ESPECIE_OUTROS));
            // FLAGACEITE is true when no aceite is configured; otherwise it is true only when the
            // aceite id equals the ACEITE code.
            titulo.setFLAGACEITE(Optional.ofNullable(parametrosCNAB240Caixa.getAceite())
                    .map(CNAB240Aceite::getId)
                    .map(aceite -> BooleanToStringUtils.getBooleanAsString(TipoAceite.ACEITE.getCodigo().equals(aceite)))
                    .orElse(BooleanToStringUtils.getBooleanAsString(true)));
            if (Objects.nonNull(boleto.getDataEmissao())) {
                titulo.setDATAEMISSAO(DatatypeFactory.newInstance().newXMLGregorianCalendar(boleto.getDataEmissao().format(DATETIMEFORMATTER_ANO_MES_DIA)));
            }
            titulo.setJUROSMORA(getJurosMora(parametrosCNAB240Caixa, dataVencimentoFuturo));
            // Only the post-due block depends on whether the boleto permits payment after the due
            // date.
            titulo.setPOSVENCIMENTO(getPosVencimento(parametrosCNAB240Caixa, boleto.permitePagamentoAposVencimento()));
            titulo.setCODIGOMOEDA(MOEDA_REAL);
            titulo.setPAGADOR(getPagador(boleto));
            titulo.setMULTA(getMulta(parametrosCNAB240Caixa, dataVencimentoFuturo));
            titulo.setPAGAMENTO(getPagamento());
            boletoEntrada.setTITULO(titulo);
            DadosEntradaType body = new DadosEntradaType();
            body.setINCLUIBOLETO(boletoEntrada);
            return body;
        } catch (DatatypeConfigurationException ex) {
            throw new EloValidationException(String.format("Não foi montar os dados do webservice da CEF: %s", ex.getMessage()));
        }
    }

    /**
     * Fails with EloValidationException if the model, convenio or number is absent; a non-numeric
     * number throws from parseInt instead.
     */
    private static Integer getConvenio(Bloqueto boleto) {
        return Optional.ofNullable(boleto.getModeloBloqueto())
                .map(ModeloBoleto::getConvenio)
                .map(Convenio::getNumeroConvenio)
                .map(Integer::parseInt)
                .orElseThrow(() -> new EloValidationException("Convênio não encontrado no modelo de boleto!"));
    }

    /**
     * TIPO falls back to ISENTO when no juros code is configured, while DATA is always the day
     * after the due date, or null. VALOR is set only when a daily rate exists, scaled to two
     * decimals.
     */
    private static JurosMoraType getJurosMora(ParametroCNAB240 parametrosCNAB240Caixa, XMLGregorianCalendar dataVencimentoFuturo) {
        JurosMoraType jurosMora = new JurosMoraType();
        jurosMora.setTIPO(Optional.ofNullable(parametrosCNAB240Caixa.getCodigoJuros())
                .map(CNAB240CodigoJuros::getId)
                .map(codigoJuros -> TipoJurosMora.fromValue(codigoJuros).getDescricao()).orElse(TipoJurosMora.ISENTO.getDescricao()));
        jurosMora.setDATA(dataVencimentoFuturo);
        Optional.ofNullable(parametrosCNAB240Caixa.getValorJurosDiaTaxa())
                .ifPresent(valorJuros -> jurosMora.setVALOR(parametrosCNAB240Caixa.getValorJurosDiaTaxa().setScale(SCALE, RoundingMode.HALF_EVEN)));
        return jurosMora;
    }

    /**
     * The action starts as DEVOLVER and switches only when the protest code equals the PROTESTAR
     * code, so any other protest code keeps DEVOLVER.
     */
    private static PosVencimentoType getPosVencimento(ParametroCNAB240 parametrosCNAB240Caixa, Boolean permitePagamentoAposVencimento) {
        PosVencimentoType posVencimento = new PosVencimentoType();
        posVencimento.setACAO(AcaoPosVencimento.DEVOLVER.getDescricao());
        Optional.ofNullable(parametrosCNAB240Caixa.getCodigoProtesto())
                .map(CNAB240CodigoProtesto::getCodigo)
                .filter(AcaoPosVencimento.PROTESTAR.getCodigo()::equals)
                .ifPresent(codigoProtesto -> posVencimento.setACAO(AcaoPosVencimento.fromValue(codigoProtesto).getDescricao()));
        // Protest returns early with the protest days, so the devolução days and the after-due
        // override below never apply to a protested title.
        if (AcaoPosVencimento.PROTESTAR.getDescricao().equals(posVencimento.getACAO())) {
            Optional.ofNullable(parametrosCNAB240Caixa.getDiasProtesto())
                    .ifPresent(diasProtesto -> posVencimento.setNUMERODIAS(diasProtesto.shortValue()));
            return posVencimento;
        }
        Optional.ofNullable(parametrosCNAB240Caixa.getDiasBaixaDevolucao())
                .ifPresent(diasBaixaDevolucao -> posVencimento.setNUMERODIAS(diasBaixaDevolucao.shortValue()));
        // Applied after the devolução days so that it wins: a boleto payable after the due date is
        // sent with zero days regardless of configuration.
        if (permitePagamentoAposVencimento) {
            posVencimento.setNUMERODIAS(DIAS_BAIXA_MINIMA);
        }
        return posVencimento;
    }

    /**
     * Returns null when there is no person or no person type, leaving the title without a payer. A
     * type other than FISICA or JURIDICA gets neither document nor name, but still gets an
     * address.
     */
    private static PagadorType getPagador(Bloqueto boleto) {
        Pessoa pessoa = boleto.getPessoa();
        if (Objects.isNull(pessoa) || Objects.isNull(pessoa.getTipoPessoa())) {
            return null;
        }
        PagadorType pagador = new PagadorType();
        // Truncation to 40 happens before accents are stripped.
        String nomePagador = StringUtils.stripAccents(Optional.ofNullable(pessoa.getNome())
                .map(nome -> StringUtils.substring(nome, 0, MAX_WIDTH_NOME_PAGADOR)).orElse(""));
        // Long.valueOf drops leading zeros from the document digits and throws on non-digit text.
        Long cnpjCpf = Optional.ofNullable(pessoa.getCnpjCpfSemMascara())
                .map(Long::valueOf)
                .orElse(null);
        if (pessoa.getTipoPessoa().equals(TipoPessoa.FISICA)) {
            pagador.setCPF(cnpjCpf);
            pagador.setNOME(nomePagador);
        }
        if (pessoa.getTipoPessoa().equals(TipoPessoa.JURIDICA)) {
            pagador.setCNPJ(cnpjCpf);
            pagador.setRAZAOSOCIAL(nomePagador);
        }
        pagador.setENDERECO(getEnderecoByPessoa(pessoa.getEnderecoPrincipal()));
        return pagador;
    }

    /**
     * Returns null when the person has no main address. Otherwise every text field is truncated to
     * its width and stripped of accents, and missing parts become empty strings.
     */
    private static EnderecoType getEnderecoByPessoa(EnderecoPessoa endereco) {
        if (Objects.isNull(endereco)) {
            return null;
        }
        EnderecoType enderecoPagador = new EnderecoType();
        // Optional.of is safe from emptiness here because getLogradouro always returns a string,
        // even when every part is missing.
        enderecoPagador.setLOGRADOURO(StringUtils.stripAccents(Optional.of(getLogradouro(endereco))
                .map(logradrouro -> StringUtils.substring(logradrouro, 0, MAX_WIDTH_LOGRADOURO))
                .orElse("")));
        enderecoPagador.setBAIRRO(StringUtils.stripAccents(Optional.ofNullable(endereco.getBairro())
                .map(Bairro::getDescricao)
                .map(nomeBairro -> StringUtils.substring(nomeBairro, 0, MAX_WIDTH_ENDERECO_PAGADOR))
                .orElse("")));
        enderecoPagador.setCIDADE(StringUtils.stripAccents(Optional.ofNullable(endereco.getCidade())
                .map(Cidade::getDescricao)
                .map(cidade -> StringUtils.substring(cidade, 0, MAX_WIDTH_ENDERECO_PAGADOR))
                .orElse("")));
        enderecoPagador.setUF(StringUtils.stripAccents(Optional.ofNullable(endereco.getUnidadeFederacao())
                .map(UnidadeFederacao::getUnidadeFederacao)
                .map(uf -> StringUtils.substring(uf, 0, MAX_WIDTH_UF_PAGADOR))
                .orElse("")));
        // CEP is left unset when absent and is sent as an int.
        Optional.ofNullable(endereco.getCep())
                .ifPresent(cep -> enderecoPagador.setCEP(cep.intValue()));
        return enderecoPagador;
    }

    /**
     * A missing multa code is treated as 0L, and the method returns null, sending no multa block,
     * when that id equals the SEM_MULTA code.
     */
    private static MultaType getMulta(ParametroCNAB240 parametrosCNAB240Caixa, XMLGregorianCalendar dataVencimentoFuturo) {
        Long identificadorMulta = Optional.ofNullable(parametrosCNAB240Caixa.getCodigoMulta())
                .map(CNAB240CodigoMulta::getId)
                .orElse(0L);
        if (TipoMulta.SEM_MULTA.getCodigo().equals(identificadorMulta)) {
            return null;
        }
        MultaType multa = new MultaType();
        multa.setDATA(dataVencimentoFuturo);
        // Without a rate in the parameters the multa goes with its date and no value, as juros do.
        BigDecimal jurosDiaTaxa = Optional.ofNullable(parametrosCNAB240Caixa.getValorJurosDiaTaxa())
                .map(valor -> valor.setScale(SCALE, RoundingMode.HALF_EVEN)).orElse(null);
        // Only VALOR_FIXO sends the rate as an amount; every other non-SEM_MULTA code sends it as
        // a percentage.
        if (TipoMulta.VALOR_FIXO.getCodigo().equals(identificadorMulta)) {
            multa.setVALOR(jurosDiaTaxa);
            return multa;
        }
        multa.setPERCENTUAL(jurosDiaTaxa);
        return multa;
    }

    /**
     * Fixed terms: one payment, no divergent value accepted, and both minimum and maximum sent as
     * 0.00.
     */
    private static PagamentoType getPagamento() {
        PagamentoType pagamento = new PagamentoType();
        pagamento.setTIPO(TipoPagamento.NAO_ACEITA_VALOR_DIVERGENTE.getValue());
        pagamento.setQUANTIDADEPERMITIDA(QUANTIDADE_PAGAMENTO_PERMITIDO);
        pagamento.setVALORMINIMO(BigDecimal.ZERO.setScale(SCALE, RoundingMode.HALF_EVEN));
        pagamento.setVALORMAXIMO(BigDecimal.ZERO.setScale(SCALE, RoundingMode.HALF_EVEN));
        return pagamento;
    }

    /**
     * Joins sigla, descrição, número and complemento with their separators always present. For
     * example, "R", "Central", 10 and no complemento give "R Central, 10 " with a trailing space,
     * and an empty address still yields " ,  ".
     */
    private static String getLogradouro(EnderecoPessoa endereco) {
        return String.format("%s%s%s%s%s%s%s",
                Optional.ofNullable(endereco.getLogradouro())
                        .map(Logradouro::getTipoLogradouro)
                        .map(TipoLogradouro::getSigla)
                        .orElse(""), " ",
                Optional.ofNullable(endereco.getLogradouro())
                        .map(Logradouro::getDescricao)
                        .orElse(""), ", ",
                Objects.toString(endereco.getNumero(), ""), " ",
                Objects.toString(endereco.getComplemento(), ""));
    }

    /**
     * Prefixes the modalidade to the nosso número and trims the result, which is used in the hash,
     * NOSSONUMERO and NUMERODOCUMENTO. When both parts are null it returns "", which the body
     * sends as 0 and the hash pads to 17 zeros.
     */
    private static String getNossoNumeroByBoleto(Bloqueto boleto) {
        return String.format("%s%s", Optional.ofNullable(boleto.getModalidadeCarteira()).orElse(""),
                Optional.ofNullable(boleto.getNossoNumero()).orElse("")).trim();
    }
}
