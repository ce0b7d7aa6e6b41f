/*
 * Registers bank payment slips with the bank's web API and changes their due dates, keeping a
 * database record of every reply and every failure. beforeGenerateBoleto must run first: it builds
 * the slip's nosso número from a per-year database sequence and adds a mod-11 check digit.
 * generateBoleto and updateVencimentoBoleto then follow the same path. Each gets a transaction key
 * (an active one for the convênio, or a new one from the login endpoint), POSTs a JSON DTO with
 * that key in the "token" header, and reads the JSON reply. The instance field request holds the
 * text of the last outgoing request and is shared with saveErroSicredi. New keys and error records
 * are saved in their own REQUIRES_NEW transactions.
 */
package br.com.ralronex.tributos.service.integracaoboleto.sicredi;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Agencia;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoException;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.domain.integracaoboleto.ChaveTransacaoSicredi;
import br.com.ralronex.tributos.domain.integracaoboleto.EmissaoRespostaSicredi;
import br.com.ralronex.tributos.domain.integracaoboleto.ErroRegistroSicredi;
import br.com.ralronex.tributos.domain.registroboletoonline.ErroBoletoRegistroOnline;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ResultadoAlteracaoBoletoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicredi.AlteracaoVencimentoBoletoSicrediDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicredi.EmissaoBoletoSicrediDTO;
import br.com.ralronex.tributos.repository.BancoRepository;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.cnab240.ParametroCNAB240Repository;
import br.com.ralronex.tributos.repository.integracaoboleto.ChaveTransacaoSicrediRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.EmissaoRespostaSicrediRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.ErroRegistroSicrediRepository;
import br.com.ralronex.tributos.repository.registroboletoonline.ErroBoletoRegistradoOnlineRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistrado;
import br.com.ralronex.tributos.util.GeradorDigitoVerificador;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
@RequiredArgsConstructor
public class IntegracaoBoletoSicrediService implements IntegracaoBoletoRegistrado {

    private final ParametroGeralService parametroGeralService;

    private final ChaveTransacaoSicrediRepository chaveTransacaoSicrediRepository;

    private final RestTemplate restTemplate;

    private final ObjectMapper mapper;

    private final ParametroCNAB240Repository parametroCNAB240Repository;

    private final ErroRegistroSicrediRepository erroRegistroSicrediRepository;

    private final EmissaoRespostaSicrediRepository emissaoRespostaSicrediRepository;

    private final PlatformTransactionManager transactionManager;

    private final BancoRepository bancoRepository;

    /**
     * REQUIRES_NEW suspends the caller's transaction and commits on its own, so saved keys and
     * error records stay in the database even when the caller's transaction rolls back after the
     * exception is rethrown.
     */
    private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    private final ErroBoletoRegistradoOnlineRepository erroBoletoRegistradoOnlineRepository;

    private final EntidadeRepository entidadeRepository;

    private final SequenceGeneratorRepository sequenceGeneratorRepository;

    /**
     * Set to null at the start of each public operation, then overwritten by each request that is
     * serialized. saveErroSicredi reads it, so an error record holds whichever request was sent
     * last, whether login or emission. It is instance state in a Spring service bean.
     */
    private String request = null;


    @Override
    public ParametroCNAB240 getParametroCnab240ByBanco() {
        // Looks up the bank by its fixed code and returns the first CNAB 240 parameter row for it;
        // a missing row raises EloValidationException.
        return parametroCNAB240Repository.findFirstByBanco(bancoRepository.findOne(Banco.CODIGO_SICREDI))
                .orElseThrow(() -> new EloValidationException("Parâmetro CNAB 240 não encontrado para o banco SICREDI!"));
    }

    @Override
    public CodigoBarrasDTO generateBoleto(Bloqueto boleto, ParametroCNAB240 parametroCNAB240) {
        // These locals are declared outside the try so that the catch blocks and finally can see
        // them. erroRegistroSicredi stays null on success, so finally then saves nothing.
        ChaveTransacaoSicredi chaveTransacao = null;
        ErroRegistroSicredi erroRegistroSicredi = null;
        String stackTraceIntegracao = null;
        request = null;
        try {
            // May call the login endpoint. If that fails, chaveTransacao is still null, and the
            // error record stores a null key.
            chaveTransacao = getChaveTransacao(boleto);
            Entidade entidade = entidadeRepository.findById(boleto.getEntidade())
                    .orElseThrow(() -> new EloValidationException(String.format("Não foi possível localizar a entidade com id %d", boleto.getEntidade())));

            EmissaoBoletoSicrediDTO dto = EmissaoBoletoSicrediDTO.from(boleto, parametroCNAB240, entidade);

            HttpHeaders headers = new HttpHeaders();
            headers.set("token", chaveTransacao.getChave());
            headers.setContentType(MediaType.APPLICATION_JSON);

            HttpEntity<EmissaoBoletoSicrediDTO> httpEntity = new HttpEntity<>(dto, headers);
            String urlEmissao = getParametro(ParametroGeralEnum.REMESSA_URL_SICREDI_EMISSAO);

            try {
                // A serialization failure is only logged. request then keeps its earlier value,
                // which is null unless a login request was just recorded.
                request = "POST to " + urlEmissao + ": " + mapper.writeValueAsString(httpEntity);
            } catch (Exception e) {
                log.error("Erro ao converter a requisição em string", e);
            }

            // A RestException raised here goes to the first catch, which treats its message as the
            // API's JSON error body. Any other exception goes to the generic catch.
            JsonNode response = restTemplate.exchange(urlEmissao, HttpMethod.POST, httpEntity, JsonNode.class).getBody();

            // Saved in the caller's transaction, not a new one. If a later step fails, this record
            // rolls back together with the caller.
            saveEmissaoResposta(response, boleto);

            CodigoBarrasDTO codigoBarras = new CodigoBarrasDTO();
            codigoBarras.setCodigoBarras(response.get("codigoBarra").asText());
            codigoBarras.setLinhaDigitavel(response.get("linhaDigitavel").asText());

            // Slices the 47-character typed line into fields of 10, 11, 11, 1 and 14 characters
            // (offsets 0, 10, 21, 32, 33). StringUtils.substring clamps to the string's length, so
            // a shorter line gives short or empty fields instead of an exception.
            codigoBarras.setCampo1(StringUtils.substring(codigoBarras.getLinhaDigitavel(), 0, 10));
            codigoBarras.setCampo2(StringUtils.substring(codigoBarras.getLinhaDigitavel(), 10, 21));
            codigoBarras.setCampo3(StringUtils.substring(codigoBarras.getLinhaDigitavel(), 21, 32));
            codigoBarras.setCampo4(StringUtils.substring(codigoBarras.getLinhaDigitavel(), 32, 33));
            codigoBarras.setCampo5(StringUtils.substring(codigoBarras.getLinhaDigitavel(), 33, 47));
            codigoBarras.setNossoNumero(boleto.getNossoNumero());
            codigoBarras.setDvNossoNumero(boleto.getDvNossoNumero());

            // Builds the interleaved 2 of 5 form from the barcode digits set above, so it must
            // come after setCodigoBarras.
            codigoBarras.generateCodigoBarrasFormatadoIntervalo2Of5();

            return codigoBarras;

        } catch (RestException e) {
            // converterErroResposta returns a fallback node when the message is not JSON. That
            // node has a non-empty mensagem, so the branch below then takes the fallback text,
            // with empty parametro and codigo.
            JsonNode responseError = converterErroResposta(e.getMessage());
            String mensagem = e.getMessage();
            String codigo = null;
            String parametro = null;

            if (Objects.nonNull(responseError)) {
                if (responseError.has("mensagem") && StringUtils.isNotEmpty(responseError.get("mensagem").asText())) {
                    mensagem = responseError.get("mensagem").asText();
                    // Missing fields become null through Optional rather than failing, and the
                    // exception text then shows them as "null".
                    parametro = Optional.ofNullable(responseError.get("parametro")).map(JsonNode::asText).orElse(null);
                    codigo = Optional.ofNullable(responseError.get("codigo")).map(JsonNode::asText).orElse(null);
                }
            }

            erroRegistroSicredi = new ErroRegistroSicredi();
            erroRegistroSicredi.setNossoNumero(boleto.getNossoNumero());
            erroRegistroSicredi.setChaveTransacao(Optional.ofNullable(chaveTransacao).map(ChaveTransacaoSicredi::getChave).orElse(null));
            erroRegistroSicredi.setResponseBody(e.getMessage());
            erroRegistroSicredi.setMensagem(mensagem);
            erroRegistroSicredi.setCodigo(codigo);
            erroRegistroSicredi.setParametro(parametro);
            // Only this catch records the HTTP status. The generic catch leaves codigoHttp unset.
            erroRegistroSicredi.setCodigoHttp(e.getStatus().value());

            stackTraceIntegracao = Arrays.stream(e.getStackTrace())
                    .map(StackTraceElement::toString)
                    .collect(Collectors.joining("\n"));

            // An exception thrown from a catch clause is not caught by the sibling catch below.
            // The BoletoException therefore leaves the method with this record intact, and finally
            // persists it.
            throw new BoletoException("Erro ao enviar o boleto registrado para SICREDI: " + codigo + " - " + mensagem + " - " + parametro);
        } catch (Exception e) {
            erroRegistroSicredi = new ErroRegistroSicredi();
            erroRegistroSicredi.setNossoNumero(boleto.getNossoNumero());
            erroRegistroSicredi.setChaveTransacao(Optional.ofNullable(chaveTransacao).map(ChaveTransacaoSicredi::getChave).orElse(null));
            erroRegistroSicredi.setResponseBody(e.getMessage());
            erroRegistroSicredi.setMensagem(e.getMessage());
            erroRegistroSicredi.setCodigo(null);
            erroRegistroSicredi.setParametro(null);

            stackTraceIntegracao = Arrays.stream(e.getStackTrace())
                    .map(StackTraceElement::toString)
                    .collect(Collectors.joining("\n"));

            // The original exception is rethrown unchanged after the record is filled. Only the
            // error message and the stack trace are kept, not an HTTP status.
            throw e;
        } finally {
            // Runs on success and on failure, but saves only when a catch built a record.
            saveErroSicredi(erroRegistroSicredi, boleto, stackTraceIntegracao);
        }
    }

    /**
     * Builds an 8-digit number for a four-digit exercício: its characters 2–3, then the sequence
     * value left-padded to 6. For example, sequence value 42 gives "000042". A value of 1234567 is
     * cut to its last six digits, "234567". The exercício must be at least 4 characters long, or
     * substring throws.
     */
    private String gerarNossoNumero(String exercicioBloqueto) {
        // There is one database sequence per exercício; its name is the fixed prefix plus the
        // exercício text.
        String bloquetoCincoDigitos = sequenceGeneratorRepository.getNextVal("s05sicrediseq_" + exercicioBloqueto).toString();
        if(StringUtils.length(bloquetoCincoDigitos.toString()) > 6){
            bloquetoCincoDigitos = bloquetoCincoDigitos.substring(bloquetoCincoDigitos.length() - 6);
        }
        // dois últimos dígitos do exercício seguidos do sequencial com 6 dígitos
        String nossoNumero = exercicioBloqueto.substring(2,4)
                       + StringUtils.leftPad(bloquetoCincoDigitos, 6, '0');

        return nossoNumero;
    }

    /**
     * Builds the check-digit input as agência padded to 4, posto padded to 2, cedente padded to 5,
     * then the nosso número. For example, agência "123", posto "5" and cedente "789" give
     * "01230500789" followed by the number. leftPad never truncates, so longer values make the
     * input longer.
     */
    private String gerarDVNossoNumero(Bloqueto boleto, String nossoNumero) {
        // Each link in the chain may be null. A gap at any step raises EloValidationException with
        // the matching message.
        String agencia = Optional.ofNullable(boleto.getModeloBloqueto()).map(ModeloBoleto::getConvenio)
                .map(Convenio::getContaBancaria)
                .map(ContaBancaria::getAgencia)
                .map(Agencia::getAgencia)
                .orElseThrow(() -> new EloValidationException("Não foi possível localizar a agencia"));

        String posto = Optional.ofNullable(boleto.getModeloBloqueto()).map(ModeloBoleto::getConvenio).map(Convenio::getCodigoPosto)
                .orElseThrow(() -> new EloValidationException("Não foi possível localizar o código posto"));

        String cedente = Optional.ofNullable(boleto.getModeloBloqueto()).map(ModeloBoleto::getConvenio).map(Convenio::getCodigoCedente)
                .orElseThrow(() -> new EloValidationException("Não foi possível localizar o código de cedente"));

        StringBuilder nossoNumeroDVCheck = new StringBuilder()
                .append(StringUtils.leftPad(agencia, 4, '0'))
                .append(StringUtils.leftPad(posto, 2, '0'))
                .append(StringUtils.leftPad(cedente, 5, '0'))
                .append(nossoNumero);

        Integer nossoNumeroDV = GeradorDigitoVerificador.geradorDigitoVerificadorMod11(nossoNumeroDVCheck.toString());
        // A mod-11 result of 10 or 11 cannot be one digit, so it is replaced by 0. This keeps the
        // check digit to a single character.
        if (nossoNumeroDV > 9) {
            nossoNumeroDV = 0;
        }

        return String.valueOf(nossoNumeroDV);
    }

    @Override
    public TipoCodigoBarras getTipoCodigoBarras() {
        return TipoCodigoBarras.BOLETO_BANCARIO_SICRED_CNAB240_COM_REGISTRO;
    }

    /**
     * The two saves run in separate new transactions, so the first record stays committed even if
     * the second save fails. String.getBytes() with no argument uses the platform default charset.
     * observacoes receives the joined stack trace.
     */
    private void saveErroSicredi(ErroRegistroSicredi erroRegistroSicredi, Bloqueto boleto, String observacoes) {
        if (Objects.nonNull(erroRegistroSicredi)) {
            new TransactionTemplate(this.transactionManager, transactionDefinition).execute((action) -> erroRegistroSicrediRepository.save(erroRegistroSicredi));
            new TransactionTemplate(this.transactionManager, transactionDefinition).execute((action) -> {
                ErroBoletoRegistroOnline erroBoletoRegistroOnline = new ErroBoletoRegistroOnline();
                erroBoletoRegistroOnline.setRequest(Optional.ofNullable(request).map(String::getBytes).orElse(null));
                erroBoletoRegistroOnline.setResponse(Optional.ofNullable(erroRegistroSicredi.getResponseBody()).map(String::getBytes).orElse(null));
                erroBoletoRegistroOnline.setDataHoraIntegracao(LocalDateTime.now());
                erroBoletoRegistroOnline.setIdBoleto(boleto.getId());
                erroBoletoRegistroOnline.setDetalhes(observacoes);
                return erroBoletoRegistradoOnlineRepository.save(erroBoletoRegistroOnline);
            });
        }
    }

    /**
     * Reuses a key only when the repository finds an active one for the slip's convênio; otherwise
     * it calls the login endpoint for a new key.
     */
    private ChaveTransacaoSicredi getChaveTransacao(Bloqueto boleto) {
        ChaveTransacaoSicredi chaveTransacao = getChaveTransacaoAtiva(boleto);
        if (Objects.nonNull(chaveTransacao)) {
            return chaveTransacao;
        }

        return generateChaveTransacao(boleto);
    }

    /**
     * The raw reply is stored as JSON text. If serialization fails, jsonRetorno stays null and the
     * other fields are still saved. The locally generated nosso número and the one the API
     * returned are stored side by side.
     */
    private void saveEmissaoResposta(JsonNode response, Bloqueto boleto) {
        String jsonRetorno = null;
        try {
            jsonRetorno = mapper.writeValueAsString(response);
        } catch (JsonProcessingException e) {
            log.error("Erro ao converter o json em string", e);
        }

        EmissaoRespostaSicredi emissaoRespostaSicredi = new EmissaoRespostaSicredi();
        emissaoRespostaSicredi.setLinhaDigitavel(response.get("linhaDigitavel").asText());
        emissaoRespostaSicredi.setNomeBeneficiario(response.get("nomeBeneficiario").asText());
        emissaoRespostaSicredi.setDataDocumento(response.get("dataDocumento").asText());
        emissaoRespostaSicredi.setSeuNumero(response.get("seuNumero").asText());
        emissaoRespostaSicredi.setNossoNumero(boleto.getNossoNumero());
        emissaoRespostaSicredi.setNossoNumeroRetornado(response.get("nossoNumero").asText());
        emissaoRespostaSicredi.setValorDocumento(response.get("valorDocumento").asText());
        emissaoRespostaSicredi.setCodigoBarra(response.get("codigoBarra").asText());
        emissaoRespostaSicredi.setResponse(jsonRetorno);
        emissaoRespostaSicredi.setBloqueto(boleto.getBloqueto());
        emissaoRespostaSicredi.setExercicioBloqueto(boleto.getExercicioBloqueto());

        emissaoRespostaSicrediRepository.save(emissaoRespostaSicredi);
    }

    /**
     * Authenticates with the master key from the general parameters. The POST has headers only and
     * no body. The reply must contain chaveTransacao and dataExpiracao.
     */
    private ChaveTransacaoSicredi generateChaveTransacao(Bloqueto boleto) {
        String urlLogin = getParametro(ParametroGeralEnum.REMESSA_URL_SICREDI_LOGIN);
        String chaveMaster = getParametro(ParametroGeralEnum.CHAVE_MASTER_SICREDI);

        HttpHeaders headers = new HttpHeaders();
        headers.set("token", chaveMaster);
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<Object> objectHttpEntity = new HttpEntity<>(headers);

        try {
            // Overwrites the shared request text. If the login call fails, the error record shows
            // this login request rather than the emission request.
            request = "POST to " + urlLogin + ": " + "headers: " + mapper.writeValueAsString(objectHttpEntity);
        } catch (Exception e) {
            log.error("Erro ao converter a requisição em string", e);
        }

        JsonNode response = restTemplate.exchange(urlLogin, HttpMethod.POST, objectHttpEntity, JsonNode.class).getBody();

        String chaveTransacao = response.get("chaveTransacao").asText();
        String dataExpiracao = response.get("dataExpiracao").asText();

        // The new key is saved in its own transaction, so it stays available to later calls even
        // if the emission that follows fails.
        return new TransactionTemplate(this.transactionManager, transactionDefinition).execute((action) -> {
            ChaveTransacaoSicredi chaveTransacaoSicredi = new ChaveTransacaoSicredi();
            chaveTransacaoSicredi.setChave(chaveTransacao);
            chaveTransacaoSicredi.setExpiracaoStr(dataExpiracao);
            // dataExpiracao must be ISO date-time text. A parse failure throws inside the
            // transaction, so no key row is saved and the caller's generic catch handles the
            // exception.
            chaveTransacaoSicredi.setExpiracao(LocalDateTime.parse(dataExpiracao, DateTimeFormatter.ISO_DATE_TIME));
            chaveTransacaoSicredi.setConvenio(Optional.ofNullable(boleto.getModeloBloqueto().getConvenio()).orElse(null));
            return chaveTransacaoSicrediRepository.save(chaveTransacaoSicredi);
        });
    }

    /**
     * Reads the value for the tax module. A null or empty value raises
     * ParametroNaoEncontradoException with the parameter's description.
     */
    private String getParametro(ParametroGeralEnum parametro) {
        String paramValueAsString = parametroGeralService.getParamValueAsString(parametro, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        if (StringUtils.isEmpty(paramValueAsString)) {
            throw new ParametroNaoEncontradoException(parametro.getDescricao());
        }
        return paramValueAsString;
    }

    private ChaveTransacaoSicredi getChaveTransacaoAtiva(Bloqueto boleto) {
        // Passes the current time and the slip's convênio to the repository query.
        // getModeloBloqueto() must not be null here.
        return chaveTransacaoSicrediRepository.findChaveTransacaoAtiva(LocalDateTime.now(), boleto.getModeloBloqueto().getConvenio());
    }

    /**
     * Parses the exception message as JSON. If it is not valid JSON, a node with a fixed mensagem
     * and empty parametro and codigo is returned instead.
     */
    private JsonNode converterErroResposta(String json) {
        try {
            return mapper.readValue(json, JsonNode.class);
        } catch (JsonProcessingException e) {
            ObjectNode jsonNodes = JsonNodeFactory.instance.objectNode();
            jsonNodes.put("mensagem", "Erro ao converter o erro em objeto na integração do boleto sicredi.");
            jsonNodes.put("parametro", "");
            jsonNodes.put("codigo", "");

            return jsonNodes;
        }
    }

    /**
     * Must run before generateBoleto. It sets both the full nosso número (the 8-digit number plus
     * its check digit, 9 characters for a four-digit exercício) and the check digit on its own.
     */
    @Override
    public void beforeGenerateBoleto(Bloqueto boleto) {
        if(Objects.isNull(boleto.getExercicioBloqueto())){
            throw new EloValidationException("É necessário o exercício do bloqueto para gerar o nosso número.");
        }

        String nossoNumero = gerarNossoNumero(boleto.getExercicioBloqueto().toString());
        // The check digit is computed over the number without the digit, and the digit is then
        // appended.
        String dv = gerarDVNossoNumero(boleto,nossoNumero);
        boleto.setNossoNumero(nossoNumero + dv);
        boleto.setDvNossoNumero(dv);
    }

    @Override
    public ResultadoAlteracaoBoletoDTO updateVencimentoBoleto(Bloqueto boleto, LocalDate vencimento) {
        ChaveTransacaoSicredi chaveTransacao = null;
        ErroRegistroSicredi erroRegistroSicredi = null;

        String stackTraceIntegracao = null;
        // Cleared so that the error record cannot show a request left over from an earlier call.
        request = null;
        try {
            chaveTransacao = getChaveTransacao(boleto);

            AlteracaoVencimentoBoletoSicrediDTO dto = AlteracaoVencimentoBoletoSicrediDTO.from(boleto, vencimento);

            HttpHeaders headers = new HttpHeaders();
            headers.set("token", chaveTransacao.getChave());
            headers.setContentType(MediaType.APPLICATION_JSON);

            HttpEntity<AlteracaoVencimentoBoletoSicrediDTO> httpEntity = new HttpEntity<>(dto, headers);
            String urlComandoInstrucao = getParametro(ParametroGeralEnum.REMESSA_URL_SICREDI_COMANDO_INSTRUCAO);

            try {
                request = "POST to " + urlComandoInstrucao + ": " + mapper.writeValueAsString(httpEntity);
            } catch (Exception e) {
                log.error("Erro ao converter a requisição em string", e);
            }

            // The reply must contain codigo, parametro and mensagem; a missing field makes get
            // return null before asText.
            JsonNode response = restTemplate.exchange(urlComandoInstrucao, HttpMethod.POST, httpEntity, JsonNode.class).getBody();

            ResultadoAlteracaoBoletoDTO resultadoDto = new ResultadoAlteracaoBoletoDTO();
            resultadoDto.setCodigo(response.get("codigo").asText());
            resultadoDto.setParametro(response.get("parametro").asText());
            resultadoDto.setMensagem(response.get("mensagem").asText());

            return resultadoDto;

        } catch (RestException e) {
            JsonNode responseError = converterErroResposta(e.getMessage());
            String mensagem = e.getMessage();
            String codigo = null;
            String parametro = null;

            if (Objects.nonNull(responseError)) {
                if (responseError.has("mensagem") && StringUtils.isNotEmpty(responseError.get("mensagem").asText())) {
                    mensagem = responseError.get("mensagem").asText();
                    parametro = responseError.get("parametro").asText();
                    // codigo is cut to its first 20 characters; StringUtils.substring returns
                    // shorter text unchanged.
                    codigo = StringUtils.substring(responseError.get("codigo").asText(), 0, 20);
                }
            }

            erroRegistroSicredi = new ErroRegistroSicredi();
            erroRegistroSicredi.setNossoNumero(boleto.getNossoNumero());
            erroRegistroSicredi.setChaveTransacao(Optional.ofNullable(chaveTransacao).map(ChaveTransacaoSicredi::getChave).orElse(null));
            erroRegistroSicredi.setResponseBody(e.getMessage());
            erroRegistroSicredi.setMensagem(mensagem);
            erroRegistroSicredi.setCodigo(codigo);
            erroRegistroSicredi.setParametro(parametro);
            erroRegistroSicredi.setCodigoHttp(e.getStatus().value());

            stackTraceIntegracao = Arrays.stream(e.getStackTrace())
                    .map(StackTraceElement::toString)
                    .collect(Collectors.joining("\n"));

            // Like generateBoleto, this exception skips the generic catch, and finally still
            // stores the record.
            throw new BoletoException("Erro ao alterar o vencimento do boleto registrado SICREDI: " + codigo + " - " + mensagem + " - " + parametro);
        } catch (Exception e) {
            erroRegistroSicredi = new ErroRegistroSicredi();
            erroRegistroSicredi.setNossoNumero(boleto.getNossoNumero());
            erroRegistroSicredi.setChaveTransacao(Optional.ofNullable(chaveTransacao).map(ChaveTransacaoSicredi::getChave).orElse(null));
            erroRegistroSicredi.setResponseBody(e.getMessage());
            erroRegistroSicredi.setMensagem(e.getMessage());
            erroRegistroSicredi.setCodigo(null);
            erroRegistroSicredi.setParametro(null);

            stackTraceIntegracao = Arrays.stream(e.getStackTrace())
                    .map(StackTraceElement::toString)
                    .collect(Collectors.joining("\n"));

            throw e;
        } finally {
            // Saves the error record only when one of the catches created it.
            saveErroSicredi(erroRegistroSicredi, boleto, stackTraceIntegracao);
        }
    }
}
