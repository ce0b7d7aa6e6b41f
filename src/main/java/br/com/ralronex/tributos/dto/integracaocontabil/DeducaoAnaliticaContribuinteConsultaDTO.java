/*
 * Carries one row of the per-taxpayer deduction query: who got it, which tributo and its
 * classification, the reason (id and text), the deduction kind and its operation code, and the
 * amounts. Pure data with no logic.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * One deduction granted to a taxpayer, as read from an accounted item: its day, tributo, reason and
 * operation type. situacaoLegal is the SituacaoLegal code.
 */
@Data
public class DeducaoAnaliticaContribuinteConsultaDTO {

    private LocalDate dataDeducao;
    private TipoMovimento tipoMovimento;
    private TipoPessoa tipoPessoa;
    private String cpfCnpj;
    private String nome;
    private String codigoTributo;
    private String descricaoTipoTributo;
    private ClassificacaoTributo classificacaoTributo;
    private Long situacaoLegal;
    private Long idMotivoDeducao;
    private String descricaoMotivoDeducao;
    private Long tipoDeducao;
    private String codigoTipoOperacaoDeducao;
    /**
     * valorTributo is the tributo's amount and valorDeducao the part granted off it.
     */
    private BigDecimal valorTributo;
    private BigDecimal valorDeducao;
}
