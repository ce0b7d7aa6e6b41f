/*
 * Holds one cancelled debt instalment as a Lombok @Data bean: the seven-part instalment key, the
 * debt id, the cancelled amounts and the reversal details. One static factory builds it from a
 * cancellation item, copying the key from the item's debt instalment. The other builds it from a
 * contentious debt and one of its instalments, filling only the id and key.
 * equalsCancelamentoDebitoItem compares the seven key fields with an item's debt instalment, so a
 * caller can match a DTO back to its item.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import org.springframework.util.Assert;

import static java.math.BigDecimal.ZERO;
import static java.util.Objects.nonNull;
import static org.apache.commons.lang3.ObjectUtils.defaultIfNull;

@Data
public class CancelamentoDebitoParcelaDTO {

    private Long idDebito;

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long subDivida;

    private Long parcela;

    /**
     * Amounts start at zero, so the contentious-debt factory, which sets no amounts, yields zeros
     * rather than nulls.
     */
    private BigDecimal valor = ZERO;

    private BigDecimal valorJuros = ZERO;

    private BigDecimal valorMulta = ZERO;

    private BigDecimal valorCorrecao = ZERO;

    private SituacaoLegal situacaoLegal;

    /**
     * Starts as FALSE, but the item factory copies the item's flag as is, so a null there becomes
     * null here.
     */
    private Boolean estornado = Boolean.FALSE;

    private LocalDate dataEstorno;

    private String usuarioEstorno;

    private String programaEstorno;

    private Long exercicioProcesso;

    private Long idProcesso;

    private String observacao;

    private Long motivoEstorno;

    private String motivoEstornoDescricao;

    /**
     * The asserts run outer to inner, so each getter chain below is reached only after its parents
     * are non-null. Spring's Assert.notNull throws IllegalArgumentException with the given
     * message.
     */
    public static CancelamentoDebitoParcelaDTO from(final CancelamentoDebitoItem cancelamentoDebitoItem) {
        Assert.notNull(cancelamentoDebitoItem, "Erro ao fazer a conversão de dados: Itens do cancelamento está nulo");
        Assert.notNull(cancelamentoDebitoItem.getId(), "Erro ao fazer a conversão de dados: Entidade PK no item está nula");
        Assert.notNull(cancelamentoDebitoItem.getId().getCancelamentoDebito(), "Erro ao fazer a conversão de dados: Entidade do cancelamento no item está nulo");
        Assert.notNull(cancelamentoDebitoItem.getId().getDebitoParcelaTributo(), "Erro ao fazer a conversão de dados: Dados do débito estão nulos no item do cancelamento");

        final CancelamentoDebitoParcelaDTO dto = new CancelamentoDebitoParcelaDTO();

        // Entity comes from the cancellation header's key, while every other key field comes from
        // the debt instalment.
        dto.setEntidade(cancelamentoDebitoItem.getId().getCancelamentoDebito().getId().getEntidade());
        dto.setExercicio(cancelamentoDebitoItem.getId().getDebitoParcelaTributo().getExercicio());
        dto.setIdDebito(cancelamentoDebitoItem.getId().getDebitoParcelaTributo().getIdDebito());
        dto.setTipoCadastro(cancelamentoDebitoItem.getId().getDebitoParcelaTributo().getTipoCadastro());
        dto.setCadastroGeral(cancelamentoDebitoItem.getId().getDebitoParcelaTributo().getCadastroGeral());
        dto.setDivida(cancelamentoDebitoItem.getId().getDebitoParcelaTributo().getDivida());
        dto.setSubDivida(cancelamentoDebitoItem.getId().getDebitoParcelaTributo().getSubDivida());
        dto.setParcela(cancelamentoDebitoItem.getId().getDebitoParcelaTributo().getParcela());

        // Unlike interest, fine and correction just below, the base value gets no zero default, so
        // a null item value replaces the field's initial ZERO.
        dto.setValor(cancelamentoDebitoItem.getValor());
        dto.setValorJuros(defaultIfNull(cancelamentoDebitoItem.getValorJuros(), ZERO));
        dto.setValorMulta(defaultIfNull(cancelamentoDebitoItem.getValorMulta(), ZERO));
        dto.setValorCorrecao(defaultIfNull(cancelamentoDebitoItem.getValorCorrecao(), ZERO));

        dto.setSituacaoLegal(cancelamentoDebitoItem.getSituacaoLegal());
        dto.setEstornado(cancelamentoDebitoItem.getEstornado());
        dto.setDataEstorno(cancelamentoDebitoItem.getDataEstorno());
        dto.setUsuarioEstorno(cancelamentoDebitoItem.getUsuarioEstorno());
        dto.setProgramaEstorno(cancelamentoDebitoItem.getProgramaEstorno());
        dto.setExercicioProcesso(cancelamentoDebitoItem.getExercicioProcesso());
        dto.setIdProcesso(cancelamentoDebitoItem.getIdProcesso());
        dto.setObservacao(cancelamentoDebitoItem.getObservacao());
        // Both reason fields come from the item's motivoDesconto and are null together when it is
        // absent.
        dto.setMotivoEstorno(nonNull(cancelamentoDebitoItem.getMotivoDesconto()) ? cancelamentoDebitoItem.getMotivoDesconto().getId() : null);
        dto.setMotivoEstornoDescricao(nonNull(cancelamentoDebitoItem.getMotivoDesconto()) ? cancelamentoDebitoItem.getMotivoDesconto().getDescricao() : null);

        return dto;

    }

    /**
     * Compares only the seven key fields, not idDebito, amounts or reversal data. equals is called
     * on the item's values, so a null there throws NullPointerException, while a null DTO field
     * just gives false. Evaluation stops at the first mismatch: keys equal except instalment 2
     * against 3 give false.
     */
    public Boolean equalsCancelamentoDebitoItem(CancelamentoDebitoItem item) {
        DebitoParcelaTributo debitoParcelaTributo = item.getId().getDebitoParcelaTributo();
        return debitoParcelaTributo.getEntidade().equals(this.entidade) &&
                debitoParcelaTributo.getExercicio().equals(this.exercicio) &&
                debitoParcelaTributo.getTipoCadastro().equals(this.tipoCadastro) &&
                debitoParcelaTributo.getCadastroGeral().equals(this.cadastroGeral) &&
                debitoParcelaTributo.getDivida().equals(this.divida) &&
                debitoParcelaTributo.getSubDivida().equals(this.subDivida) &&
                debitoParcelaTributo.getParcela().equals(this.parcela);

    }

    /**
     * Runs no null checks, so a null argument or instalment id throws NullPointerException.
     * Amounts stay zero and estornado stays FALSE; the other fields stay null.
     */
    public static CancelamentoDebitoParcelaDTO from(final ContenciosoDebito debitosContencioso,
                                                    final ContenciosoDebitoParcela parcela) {
        final var cancelamentoParcelaDTO = new CancelamentoDebitoParcelaDTO();

        cancelamentoParcelaDTO.setIdDebito(debitosContencioso.getIdDebito());
        cancelamentoParcelaDTO.setEntidade(parcela.getId().getEntidade());
        cancelamentoParcelaDTO.setExercicio(parcela.getId().getExercicio());
        // The instalment key holds the register type as an object, so getValue() unwraps it into
        // this Long field.
        cancelamentoParcelaDTO.setTipoCadastro(parcela.getId().getTipoCadastro().getValue());
        cancelamentoParcelaDTO.setCadastroGeral(parcela.getId().getCadastroGeral());
        cancelamentoParcelaDTO.setDivida(parcela.getId().getDivida());
        cancelamentoParcelaDTO.setSubDivida(parcela.getId().getSubDivida());
        cancelamentoParcelaDTO.setParcela(parcela.getId().getParcela());

        return cancelamentoParcelaDTO;
    }
}
