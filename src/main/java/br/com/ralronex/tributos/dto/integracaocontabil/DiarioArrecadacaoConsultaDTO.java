/*
 * Holds one line of the daily collection journal query and turns it into either court journal
 * record: toDiarioArrecadacaoDTO for collections and toDiarioArrecadacaoEstornoDTO for reversals.
 * Both copy the taxpayer, tributo and classification. The collection record also gets the legal
 * situation as an enum and an operation code. The reversal record gets the movement kind and uses
 * dataArrecadacao as its reversal day.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.TipoOperacaoTce;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.SituacaoLegal;
import br.com.ralronex.tributos.dto.diarioarrecadacao.DiarioArrecadacaoDTO;
import br.com.ralronex.tributos.dto.diarioarrecadacao.DiarioArrecadacaoEstornoDTO;
import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

/**
 * One line of the daily collection journal: an item of an accounting lot with its taxpayer,
 * debit, tributo and deduction operation type. situacaoLegal is the SituacaoLegal code.
 */
@Data
public class DiarioArrecadacaoConsultaDTO {

    private LocalDate dataArrecadacao;
    private TipoMovimento tipoMovimento;
    private TipoPessoa tipoPessoa;
    private String cpfCnpj;
    private String nome;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long idDebito;
    private Long idTipoTributo;
    private String descricaoTipoTributo;
    private String codigoTributo;
    private String codigoTipoOperacaoDeducao;
    private String descricaoTipoOperacaoDeducao;
    private Long idLoteItemIntegracaoContabil;
    private Long idTipoOperacaoDeducao;
    private Long situacaoLegal;
    private TipoOrigemReceita tipoOrigemReceita;
    private ClassificacaoTributo classificacaoTributo;
    private BigDecimal valorTributo;
    private BigDecimal valorDeducao;

    /**
     * The line as the court's journal carries it: the deduction's operation type when the line has
     * one, else the court's default.
     */
    public DiarioArrecadacaoDTO toDiarioArrecadacaoDTO(TipoOperacaoTce tipoOperacaoTcePadrao) {
        DiarioArrecadacaoDTO dto = new DiarioArrecadacaoDTO();
        dto.setDataArrecadacao(dataArrecadacao);
        dto.setTipoPessoa(tipoPessoa);
        dto.setCpfCnpj(cpfCnpj);
        dto.setNome(nome);
        dto.setCodigoTributo(codigoTributo);
        dto.setDescricaoTipoTributo(descricaoTipoTributo);
        dto.setTipoOrigemReceita(tipoOrigemReceita);
        dto.setClassificacaoTributo(classificacaoTributo);
        // The stored numeric code becomes the SituacaoLegal enum; a null code stays null.
        dto.setSituacaoLegal(getSituacaoLegalEnum());
        // The default is read only when the line has no deduction code, so tipoOperacaoTcePadrao
        // may be null when every line carries one; a present code is sent as is, an absent one
        // becomes the default's getCodigoTce.
        dto.setCodigoTipoOperacao(Objects.nonNull(codigoTipoOperacaoDeducao) ? codigoTipoOperacaoDeducao
                : tipoOperacaoTcePadrao.getCodigoTce());
        dto.setValorArrecadado(valorTributo);
        dto.setValorDeducao(valorDeducao);
        return dto;
    }

    /**
     * Reversal record: dataArrecadacao serves as the reversal day, and valorTributo and
     * valorDeducao as what was reversed; tipoPessoa, origin of revenue and legal situation are not
     * carried.
     */
    public DiarioArrecadacaoEstornoDTO toDiarioArrecadacaoEstornoDTO() {
        DiarioArrecadacaoEstornoDTO dto = new DiarioArrecadacaoEstornoDTO();
        dto.setDataEstorno(dataArrecadacao);
        dto.setTipoMovimento(tipoMovimento);
        dto.setCpfCnpj(cpfCnpj);
        dto.setNome(nome);
        dto.setCodigoTributo(codigoTributo);
        dto.setClassificacaoTributo(classificacaoTributo);
        dto.setValorEstornado(valorTributo);
        dto.setValorDeducaoEstornada(valorDeducao);
        return dto;
    }

    /**
     * Package-private, so reachable only within this package. A null code gives null without
     * calling fromValue; a non-null one is narrowed with intValue first.
     */
    SituacaoLegal getSituacaoLegalEnum() {
        return Objects.isNull(situacaoLegal) ? null : SituacaoLegal.fromValue(situacaoLegal.intValue());
    }
}
