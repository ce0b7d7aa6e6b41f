/*
 * Builds the JSON body of a PIX charge for a boleto in two ways. from fills every part from the
 * boleto, with the amount as a two-decimal string and a payer message naming the boleto.
 * alteracaoQrCodePixItau fills only the additional info, and the class-level NON_NULL rule drops
 * every other part from that body. Both use infoAdicionais to build the info list.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.itau;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.Pessoa;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of a PIX charge with due date (cobv) of a boleto: due date and days it stays payable
 * after it, payer, amount, the convênio's PIX key and the boleto's identification.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GerarQrCodePixItauRequestDTO {

    private Calendario calendario;

    private Devedor devedor;

    private Valor valor;

    private String chave;

    private String solicitacaoPagador;

    private List<InfoAdicional> infoAdicionais;

    public static GerarQrCodePixItauRequestDTO from(Bloqueto bloqueto) {
        GerarQrCodePixItauRequestDTO dto = new GerarQrCodePixItauRequestDTO();

        Calendario calendario = new Calendario();
        // A null due date is sent as absent; otherwise ISO_LOCAL_DATE formats it as yyyy-MM-dd.
        calendario.setDataDeVencimento(Optional.ofNullable(bloqueto.getDataVencimento()).map(DateTimeFormatter.ISO_LOCAL_DATE::format).orElse(null));
        // When late payment is allowed, the validity is the day count from due date to payment
        // limit: due on the 10th and payable until the 25th gives 15. Both dates must then be set,
        // or DAYS.between throws. Otherwise it is 0.
        calendario.setValidadeAposVencimento(Boolean.TRUE.equals(bloqueto.permitePagamentoAposVencimento())
                ? ChronoUnit.DAYS.between(bloqueto.getDataVencimento(), bloqueto.getDataLimitePagamento()) : 0L);
        dto.setCalendario(calendario);

        Pessoa pessoa = bloqueto.getPessoa();
        if (Objects.nonNull(pessoa)) {
            Devedor devedor = new Devedor();
            // Keeps only the digits of the CPF or CNPJ, dropping dots, dashes and slashes.
            String documento = Optional.ofNullable(pessoa.getCnpjCpf()).map(numero -> numero.replaceAll("\\D", "")).orElse(null);
            // Only JURIDICA goes to cnpj; any other type, a null one included, goes to cpf, and
            // Devedor's own NON_NULL rule leaves the unused field out.
            if (TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa())) {
                devedor.setCnpj(documento);
            } else {
                devedor.setCpf(documento);
            }
            devedor.setNome(pessoa.getNome());
            dto.setDevedor(devedor);
        }

        // A null value becomes zero. Scale 2 with HALF_UP and toPlainString give text such as
        // 12.00 from 12 and 10.01 from 10.005, never exponent notation.
        dto.setValor(new Valor(Optional.ofNullable(bloqueto.getValorBloqueto()).orElse(BigDecimal.ZERO)
                .setScale(2, RoundingMode.HALF_UP).toPlainString()));
        // Without a model or convênio the key is null and is omitted from the JSON.
        dto.setChave(Optional.ofNullable(bloqueto.getModeloBloqueto()).map(ModeloBoleto::getConvenio).map(Convenio::getChavePix).orElse(null));
        // Reads like "Boleto 15/2023": the boleto number first, then its exercício.
        dto.setSolicitacaoPagador(String.format("Boleto %d/%d", bloqueto.getBloqueto(), bloqueto.getExercicioBloqueto()));
        // No barcode is passed here, so the creation body lists only nosso número and linha
        // digitável.
        dto.setInfoAdicionais(infoAdicionais(bloqueto.getNossoNumero(), null, bloqueto.getLinhaDigitavel()));
        return dto;
    }

    /**
     * Body of the change of a boleto's charge: only its nosso número, barcode and linha digitável.
     */
    public static GerarQrCodePixItauRequestDTO alteracaoQrCodePixItau(CodigoBarrasQrCodePixItauDTO boleto) {
        GerarQrCodePixItauRequestDTO dto = new GerarQrCodePixItauRequestDTO();
        dto.setInfoAdicionais(infoAdicionais(boleto.getNossoNumero(), boleto.getCodigoBarras(), boleto.getLinhaDigitavel()));
        return dto;
    }

    /**
     * Adds entries in a fixed order (nosso número, barcode, linha digitável) and skips null
     * values. With all three null it returns an empty list, which NON_NULL still writes since it
     * is not null.
     */
    private static List<InfoAdicional> infoAdicionais(String nossoNumero, String codigoBarras, String linhaDigitavel) {
        List<InfoAdicional> infoAdicionais = new ArrayList<>();
        Optional.ofNullable(nossoNumero).ifPresent(valor -> infoAdicionais.add(new InfoAdicional("Nosso número", valor)));
        Optional.ofNullable(codigoBarras).ifPresent(valor -> infoAdicionais.add(new InfoAdicional("Código de barras", valor)));
        Optional.ofNullable(linhaDigitavel).ifPresent(valor -> infoAdicionais.add(new InfoAdicional("Linha digitável", valor)));
        return infoAdicionais;
    }

    @Data
    public static class Calendario {

        private String dataDeVencimento;

        private Long validadeAposVencimento;
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Devedor {

        private String cpf;

        private String cnpj;

        private String nome;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Valor {

        private String original;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class InfoAdicional {

        private String nome;

        private String valor;
    }
}
