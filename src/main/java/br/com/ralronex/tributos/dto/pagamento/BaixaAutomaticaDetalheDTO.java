/*
 * Flattens a BaixaAutomaticaDetalhe into a row for display. of splits the composite id into
 * entidade, exercício, lote and file sequence. It then copies each optional association (boleto,
 * message type, deduction reason, payment) only when it is present, so otherwise those fields stay
 * null.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

/**
 * A line of a payment lot with its boleto, classification and resulting payment.
 */
@Data
public class BaixaAutomaticaDetalheDTO {

    private Long entidade;

    private Long exercicio;

    private Long lote;

    /**
     * The line's position in the return file, the last part of the composite id.
     */
    private Long sequenciaArquivo;

    private String nossoNumero;

    private String nossoNumeroAntigo;

    private Long idBoleto;

    /**
     * boleto and exercicioBoleto are the boleto's number and exercício pair, separate from its id
     * in idBoleto.
     */
    private Long boleto;

    private Long exercicioBoleto;

    /**
     * Copied even when no tipoMensagem is linked.
     */
    private ClassificacaoTipoMensagem situacao;

    private Long tipoMensagem;

    private String descricaoTipoMensagem;

    private String mensagem;

    private LocalDate dataPagamento;

    private LocalDate dataCredito;

    private LocalDate dataVencimento;

    private BigDecimal valor;

    private BigDecimal valorPago;

    /**
     * All values are copied as stored; nothing here derives valorPagoAMaior from valor and
     * valorPago.
     */
    private BigDecimal valorPagoAMaior;

    private BigDecimal valorDesconto;

    private Long motivoDeducao;

    private Long exercicioPagamento;

    private Long pagamento;

    public static BaixaAutomaticaDetalheDTO of(BaixaAutomaticaDetalhe detalhe) {
        BaixaAutomaticaDetalheDTO dto = new BaixaAutomaticaDetalheDTO();
        // The composite id must be present, or these calls throw.
        dto.setEntidade(detalhe.getId().getEntidade());
        dto.setExercicio(detalhe.getId().getExercicio());
        dto.setLote(detalhe.getId().getLote());
        dto.setSequenciaArquivo(detalhe.getId().getSequenciaArquivo());
        dto.setNossoNumero(detalhe.getNossoNumero());
        dto.setNossoNumeroAntigo(detalhe.getNossoNumeroAntigo());
        // The three boleto fields are set together from one boleto, and all stay null when the
        // line has no boleto.
        Optional.ofNullable(detalhe.getBoleto()).ifPresent(boleto -> {
            dto.setIdBoleto(boleto.getId());
            dto.setBoleto(boleto.getBloqueto());
            dto.setExercicioBoleto(boleto.getExercicioBloqueto());
        });
        dto.setSituacao(detalhe.getSituacao());
        Optional.ofNullable(detalhe.getTipoMensagem()).ifPresent(tipo -> {
            dto.setTipoMensagem(tipo.getId());
            dto.setDescricaoTipoMensagem(tipo.getDescricao());
        });
        dto.setMensagem(detalhe.getMensagem());
        dto.setDataPagamento(detalhe.getDataPagamento());
        dto.setDataCredito(detalhe.getDataCredito());
        dto.setDataVencimento(detalhe.getDataVencimento());
        dto.setValor(detalhe.getValor());
        dto.setValorPago(detalhe.getValorPago());
        dto.setValorPagoAMaior(detalhe.getValorPagoAMaior());
        dto.setValorDesconto(detalhe.getValorDesconto());
        Optional.ofNullable(detalhe.getMotivoDeducao()).ifPresent(motivo -> dto.setMotivoDeducao(motivo.getId()));
        // The payment's exercício and number come from its composite id; a line without a payment
        // leaves both null.
        Optional.ofNullable(detalhe.getPagamento()).ifPresent(pagamento -> {
            dto.setExercicioPagamento(pagamento.getId().getExercicioPagamento());
            dto.setPagamento(pagamento.getId().getPagamento());
        });
        return dto;
    }
}
