/*
 * Lombok @Data holder of one balance-setup query row for a debit parcel. Its situations,
 * classification and correction form arrive as raw Long codes, not as enums.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ImplantacaoSaldoConsultaDTO {

    private Long idDebitoParcelaReceita;
    private Long classificacaoReceita;
    private Long situacaoLegal;
    private Long situacaoDebito;
    private LocalDate dataLancamento;
    private LocalDate dataSituacao;
    private LocalDate dataDividaAtiva;
    private Long entidade;
    private Long exercicio;
    private Long idDivida;
    private Long formaCorrecao;
    private BigDecimal valor;
}
