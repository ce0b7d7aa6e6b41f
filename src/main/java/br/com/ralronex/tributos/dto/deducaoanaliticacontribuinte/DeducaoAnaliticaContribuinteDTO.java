/*
 * Flattens one row of the deduction query into the shape the analytic file is written from. The
 * static of copies the query projection field by field, turning the numeric legal situation into
 * its SituacaoLegal constant and renaming three fields on the way. Every other value, the money
 * amounts included, passes through as given.
 */
package br.com.ralronex.tributos.dto.deducaoanaliticacontribuinte;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.SituacaoLegal;
import br.com.ralronex.tributos.dto.integracaocontabil.DeducaoAnaliticaContribuinteConsultaDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

/**
 * A deduction granted to a taxpayer on a tributo, as the audit court's analytic file carries it.
 */
@Data
public class DeducaoAnaliticaContribuinteDTO {

    private LocalDate dataDeducao;
    private TipoMovimento tipoMovimento;
    private TipoPessoa tipoPessoa;
    private String cpfCnpj;
    private String nome;
    private String codigoTributo;
    private String descricaoTipoTributo;
    private ClassificacaoTributo classificacaoTributo;
    private SituacaoLegal situacaoLegal;
    private String motivoDeducao;
    private Long tipoDeducao;
    private String codigoTipoOperacao;
    private BigDecimal valorTributo;
    private BigDecimal valorDeducao;

    /**
     * Reads each getter of the projection once and never checks the argument itself, so a null
     * consulta fails with NullPointerException; null field values are carried over as null.
     */
    public static DeducaoAnaliticaContribuinteDTO of(DeducaoAnaliticaContribuinteConsultaDTO consulta) {
        DeducaoAnaliticaContribuinteDTO dto = new DeducaoAnaliticaContribuinteDTO();
        dto.setDataDeducao(consulta.getDataDeducao());
        dto.setTipoMovimento(consulta.getTipoMovimento());
        dto.setTipoPessoa(consulta.getTipoPessoa());
        dto.setCpfCnpj(consulta.getCpfCnpj());
        dto.setNome(consulta.getNome());
        dto.setCodigoTributo(consulta.getCodigoTributo());
        dto.setDescricaoTipoTributo(consulta.getDescricaoTipoTributo());
        dto.setClassificacaoTributo(consulta.getClassificacaoTributo());
        // The projection holds the situation as a Number, so intValue is called only after the
        // null check; a null situation stays null instead of being resolved.
        dto.setSituacaoLegal(Objects.isNull(consulta.getSituacaoLegal()) ? null
                : SituacaoLegal.fromValue(consulta.getSituacaoLegal().intValue()));
        // The names differ between the two types: the deduction reason is taken as its description
        // text, and the operation type code comes from the deduction's own operation code.
        dto.setMotivoDeducao(consulta.getDescricaoMotivoDeducao());
        dto.setTipoDeducao(consulta.getTipoDeducao());
        dto.setCodigoTipoOperacao(consulta.getCodigoTipoOperacaoDeducao());
        dto.setValorTributo(consulta.getValorTributo());
        dto.setValorDeducao(consulta.getValorDeducao());
        return dto;
    }
}
