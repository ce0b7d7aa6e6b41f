/*
 * Input for a payment adjustment, with no logic of its own; boletos starts empty, so an omitted
 * list means no boletos. Each nested BoletoAcertoDTO holds only an id.
 */
package br.com.ralronex.tributos.dto.pagamento;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A payment adjustment: the payment made in the wrong place (pagamentoOrigem, of the entidade and
 * exercício) and the boletos it is to pay instead, through a manual lot of the convênio.
 */
@Data
public class AcertoPagamentoNovoDTO {

    private Long entidade;

    private Long exercicio;

    private Long pagamentoOrigem;

    private Long convenio;

    /**
     * These three dates keep a time part, unlike the LocalDate dates of the lot DTOs.
     */
    private LocalDateTime dataMovimento;

    private LocalDateTime dataCredito;

    private LocalDateTime dataLote;

    private List<BoletoAcertoDTO> boletos = new ArrayList<>();

    /**
     * A boleto to pay, by its id.
     */
    @Data
    public static class BoletoAcertoDTO {

        private Long id;
    }
}
